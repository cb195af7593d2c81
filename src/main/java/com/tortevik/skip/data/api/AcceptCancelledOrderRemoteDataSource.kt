/*
 * Sends the accept-cancelled-order request for one QR code and turns the HTTP reply into a Result.
 * The public call runs the private request through safeApiCall with the message "error".
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class AcceptCancelledOrderRemoteDataSource(private val service: AcceptCancelledOrderService) {

    suspend fun acceptCancelledOrderCall(qrCode: String) =
        safeApiCall(
            call = { acceptCancelledOrder(qrCode) },
            errorMessage = "error")

    private suspend fun acceptCancelledOrder(qrCode: String): Result<String> {
        val response = service.acceptCancelledOrder("YOUR_SECRET_WORD", qrCode)
        // Any non-2xx status becomes Result.Error wrapping MyExceptions. A 2xx reply with a null
        // body still counts as success, with a fixed note as its value instead of server text.
        return if (response.isSuccessful) {
            val body = response.body()
            if (body != null) Result.Success(body)
            else Result.Success("acceptCancelledOrder returns null")
        } else {
            Result.Error(MyExceptions())
        }
    }
}
