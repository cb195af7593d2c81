package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class CancelPaymentIntentRemoteDataSource(private val service: CancelPaymentIntentService) {

    suspend fun cancelPaymentIntentCall(paymentIntentId: String) =
        safeApiCall(
            call = { cancelPaymentIntent(paymentIntentId) },
            errorMessage = "error")

    private suspend fun cancelPaymentIntent(paymentIntentId: String): Result<String> {
        val response = service.cancelPaymentIntent("YOUR_SECRET_WORD", paymentIntentId)
        return if (response.isSuccessful) {
            val body = response.body()
            // string() reads the raw body fully and consumes it, so it can be read only once. A
            // null body yields a fixed note as success, and a non-2xx status yields Result.Error.
            if (body != null) Result.Success(body.string())
            else Result.Success("cancelPaymentIntent returned null")
        } else {
            Result.Error(MyExceptions())
        }
    }
}
