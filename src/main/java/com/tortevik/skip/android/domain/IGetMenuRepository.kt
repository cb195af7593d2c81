/*
 * Declares a suspending menu fetch by restaurant id and language, wrapped in Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.GetMenuRepo

interface IGetMenuRepository  {
    suspend fun getMenu(restaurantId: String, language: String): Result<List<GetMenuRepo>>
}
