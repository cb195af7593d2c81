/*
 * Wraps DeclineModifiedOrderService's POST in safeApiCall. Any 2xx answer is a Success with the
 * body text, or with a fixed text naming the call when the body is null. Any other status becomes
 * Result.Error with MyExceptions, and the status code is dropped.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class DeclineModifiedOrderRemoteDataSource(private val service: DeclineModifiedOrderService) {

    suspend fun declineModifiedOrderCall(qrCode: String) =
        safeApiCall(
            call = { declineModifiedOrder(qrCode) },
            errorMessage = "error")

    private suspend fun declineModifiedOrder(qrCode: String): Result<String> {
        val response = service.declineModifiedOrder("YOUR_SECRET_WORD", qrCode)
        return if (response.isSuccessful) {
            val body = response.body()
            if (body != null) Result.Success(body)
            else Result.Success("declineModifiedOrder returns null")
        } else {
            Result.Error(MyExceptions())
        }
    }
}
