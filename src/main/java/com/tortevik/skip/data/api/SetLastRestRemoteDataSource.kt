/*
 * Sends the customer's most recent restaurant and its time to the server through
 * SetLastRestService, and turns the HTTP reply into a Result. The public call hands the private
 * request to safeApiCall. The reply body is read only when the status is successful.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class SetLastRestRemoteDataSource (private val service: SetLastRestService){

    suspend fun setLastRestCall(customerId: String, lastRestaurant: String, lastRestaurantTime: String) : Result<String> =
        safeApiCall(
            call = { setLastRestaurant(customerId, lastRestaurant, lastRestaurantTime) },
            errorMessage = "error"
        )

    private suspend fun setLastRestaurant(customerId: String, lastRestaurant: String, lastRestaurantTime: String) : Result<String> {
        val response = service.setInfo("YOUR_SECRET_WORD", customerId, lastRestaurant, lastRestaurantTime)
        return if (response.isSuccessful) {
            val lastRestaurantAPIModel = response.body()
            if (lastRestaurantAPIModel != null) {
                Result.Success(lastRestaurantAPIModel)
            } else {
                // A successful reply with no body still counts as success, with an empty string as
                // its value.
                Result.Success("")
            }
        } else {
            Result.Error(MyExceptions())
            }
        }
}
