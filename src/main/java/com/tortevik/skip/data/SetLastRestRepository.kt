/*
 * Records a customer's lastRestaurant and lastRestaurantTime through the remote data source; both
 * stay strings, so no parsing or formatting of the time happens here.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ISetLastRestRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.SetLastRestRemoteDataSource

class SetLastRestRepository(private val remoteDataSource: SetLastRestRemoteDataSource): ISetLastRestRepository {
    override suspend fun setLastRest(customerId: String, lastRestaurant: String, lastRestaurantTime: String): Result<String> {
        // A success is rewrapped with the same data, while any other Result returns as is.
        return when (val lastRestResponse = remoteDataSource.setLastRestCall(customerId, lastRestaurant, lastRestaurantTime)){
            is Result.Success -> {
                Result.Success(lastRestResponse.data)
            }
            else -> {lastRestResponse}
        }
    }
}
