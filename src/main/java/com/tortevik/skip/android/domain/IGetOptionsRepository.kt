/*
 * Declares a suspending options fetch by menu id and language, wrapped in Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.GetOptionsDomain

interface IGetOptionsRepository {
    suspend fun getOptions(menuId: String, language: String): Result<List<GetOptionsDomain>>
}
