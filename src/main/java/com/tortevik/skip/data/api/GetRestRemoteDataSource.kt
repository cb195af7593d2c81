/*
 * Loads the restaurant list from the injected service and converts the HTTP response into a
 * Result; the public call passes the private request to safeApiCall as a lambda, with the message
 * "error".
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.RestInfoData
import com.tortevik.skip.data.error.MyExceptions

class GetRestRemoteDataSource(private val service: GetRestService) {

    suspend fun getRestInfoCall(): Result<List<RestInfoData>> {
        return safeApiCall(call = { getRestaurantsInfo() }, errorMessage = "error")
    }

    private suspend fun getRestaurantsInfo(): Result<List<RestInfoData>> {
        val response = service.getRestaurantInfo("YOUR_SECRET_WORD")
        // A successful status without a body still succeeds, with an empty list; a failed status
        // maps to Result.Error.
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
