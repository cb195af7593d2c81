/*
 * Declares a suspending fetch of types for a language, wrapped in Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.GetTypesRepo

interface IGetTypesRepository  {
    suspend fun getTypes(language: String): Result<List<GetTypesRepo>>
}
