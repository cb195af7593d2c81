/*
 * Turns LogStpErrorService calls into a Result. The public call hands the private request to
 * safeApiCall, and the private request maps the HTTP outcome to Success or Error.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class LogStpErrorRemoteDataSource(private val service: LogStpErrorService) {

    suspend fun logStpErrorCall(customerId: String, errorMsg: String):Result<String> {
        return safeApiCall(
            call = { logStpError(customerId, errorMsg)},
            errorMessage = "error"
        )    }

    private suspend fun logStpError(customerId: String, errorMsg: String): Result<String>{
        // The secret word is fixed here, so callers supply only the customer id and the message.
        val response = service.logStpError(
            secretWord = "SECRET_WORD_PLACEHOLDER",
            customerId = customerId,
            errorMsg = errorMsg)
        return if (response.isSuccessful) {
            val returnBody = response.body()
            if (returnBody != null) {
                // string() reads the whole body into memory, and an OkHttp body can be consumed
                // only once.
                Result.Success(returnBody.string())
            } else {
                // A 2xx reply without a body still counts as Success and carries this fixed text.
                Result.Success("logStpError returned null")
            }
        } else {
            // The status code and error body are not passed on to the Error.
            Result.Error(MyExceptions())
        }
    }
}
