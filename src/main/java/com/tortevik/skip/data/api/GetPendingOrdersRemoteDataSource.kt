/*
 * Fetches a customer's pending orders from the injected service and turns the HTTP response into a
 * Result, with the public call handing the private request to safeApiCall as a lambda.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.OrderInfoData
import com.tortevik.skip.data.error.MyExceptions

class GetPendingOrdersRemoteDataSource(private val service: GetPendingOrdersService) {

    suspend fun getPendingOrdersCall(customerId: String): Result<List<OrderInfoData>> {
        return safeApiCall(call = { getPendingOrders(customerId) }, errorMessage = "error")
    }

    private suspend fun getPendingOrders(customerId: String): Result<List<OrderInfoData>> {
        val response = service.getPendingOrders("YOUR_SECRET_WORD", customerId)
        // A successful status with a null body yields an empty list rather than an error; any
        // other status yields Result.Error holding a new MyExceptions.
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
