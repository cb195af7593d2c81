/*
 * Declares a suspending fetch of subtypes for a language, wrapped in Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.GetSubtypesRepo

interface IGetSubtypesRepository  {
    suspend fun getSubtypes(language: String): Result<List<GetSubtypesRepo>>
}
