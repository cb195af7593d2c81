/*
 * Checks whether a restaurant is open by passing its id straight to the remote data source and
 * returning that result, success or error, with no mapping.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IIsPlaceOpenRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.IsPlaceOpenRemoteDataSource

class IsPlaceOpenRepository (
        private val remoteDataSource: IsPlaceOpenRemoteDataSource
) : IIsPlaceOpenRepository {
    override suspend fun isPlaceOpen (restaurantId: String): Result<Boolean>{
        return remoteDataSource.isPlaceOpenCall(restaurantId)
    }
}
