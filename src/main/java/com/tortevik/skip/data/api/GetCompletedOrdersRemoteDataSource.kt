/*
 * Fetches one customer's completed orders through GetCompletedOrdersService as a Result holding a
 * parsed list. getCompletedOrdersCall passes the private getCompletedOrders to safeApiCall. Moshi
 * has already decoded the JSON by the time the response arrives here.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.OrderInfoCompletedData
import com.tortevik.skip.data.error.MyExceptions

class GetCompletedOrdersRemoteDataSource(private val service: GetCompletedOrdersService) {

    suspend fun getCompletedOrdersCall(customerId: String): Result<List<OrderInfoCompletedData>> {
        return safeApiCall({ getCompletedOrders(customerId) }, "error")
    }

    private suspend fun getCompletedOrders(customerId: String): Result<List<OrderInfoCompletedData>> {
        val response = service.getCompletedOrders(
            secretWord = "YOUR_SECRET_WORD",
            customerId = customerId
        )

        return if (response.isSuccessful) {
            val list = response.body()              // Moshi gives you the parsed list here
            if (list != null) {
                Result.Success(list)
            } else {
                // A 2xx reply with no body is reported as an empty list, so to the caller it looks
                // the same as a customer with no completed orders.
                Result.Success(emptyList())
            }
        } else {
            // Non-2xx replies become an error, and nothing from the response is kept.
            Result.Error(MyExceptions())
        }
    }
}
