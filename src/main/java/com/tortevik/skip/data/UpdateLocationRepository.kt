/*
 * Hands customerId, latitude, longitude and the timestamp string to the remote data source and
 * returns whatever Result it produces; the coordinates are not range-checked and the timestamp is
 * not parsed here.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IUpdateLocationRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.UpdateLocationRemoteDataSource

class UpdateLocationRepository(private val remoteDataSource: UpdateLocationRemoteDataSource) : IUpdateLocationRepository {
    override suspend fun updateLocation(customerId: String, latitude: Double, longitude: Double, timestamp: String): Result<String> {
        return remoteDataSource.updateLocationCall(customerId, latitude, longitude, timestamp)
    }
}
