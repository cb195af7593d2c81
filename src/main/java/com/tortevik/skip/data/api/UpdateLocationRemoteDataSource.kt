/*
 * Sends the customer's latitude, longitude and a timestamp to the server through
 * UpdateLocationService, and reports the reply as a Result. The request is wrapped in safeApiCall.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class UpdateLocationRemoteDataSource (private val service: UpdateLocationService) {

    suspend fun updateLocationCall(
        customerId: String,
        latitude: Double,
        longitude: Double,
        timestamp: String
    ) : Result<String> =
        safeApiCall(
            call = { updateLocation(customerId, latitude, longitude, timestamp) },
            errorMessage = "error"
        )

    private suspend fun updateLocation(
        customerId: String,
        latitude: Double,
        longitude: Double,
        timestamp: String
    ) : Result<String> {
        val response = service.updateLocation(
            "YOUR_SECRET_WORD",
            customerId,
            latitude,
            longitude,
            timestamp)
        // A 2xx status with a body returns that body. A 2xx status with no body still succeeds,
        // but carries a fixed note in place of the body, so callers cannot tell the two apart by
        // type. Any other status becomes an error holding a new MyExceptions.
        return if (response.isSuccessful) {
            val updateLocationAPIModel = response.body()
            if (updateLocationAPIModel != null) {
                Result.Success(updateLocationAPIModel)
            } else {
                Result.Success("updateLocation returns null")
            }
        } else {
            Result.Error(MyExceptions())
        }
    }
}
