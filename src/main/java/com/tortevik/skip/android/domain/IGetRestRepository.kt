/*
 * Declares a parameterless suspending fetch of RestInfoRepo records, wrapped in Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.RestInfoRepo

interface IGetRestRepository  {
    suspend fun getRestInfo(): Result<List<RestInfoRepo>>
}
