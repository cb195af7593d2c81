/*
 * Fetches the stations of one restaurant from the injected service and turns the response into a
 * Result; the public call gives the private request to safeApiCall along with the message "error".
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.StationData
import com.tortevik.skip.data.error.MyExceptions

class GetStationsRemoteDataSource(private val service: GetStationsService) {

    suspend fun getStationsCall(restaurantId: String): Result<List<StationData>> {
        return safeApiCall(call = { getStations(restaurantId) }, errorMessage = "error")
    }

    private suspend fun getStations(restaurantId: String): Result<List<StationData>> {
        val response = service.getStations("YOUR_SECRET_WORD", restaurantId)
        // A successful reply without a body becomes an empty station list; any other status
        // becomes Result.Error with MyExceptions.
        return if (response.isSuccessful) {
            val body = response.body()
            return if (body != null) {
                Result.Success(body)
            } else {
                Result.Success(emptyList())
            }
        } else {
            Result.Error(MyExceptions())
        }
    }

}
