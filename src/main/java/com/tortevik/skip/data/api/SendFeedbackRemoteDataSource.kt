/*
 * Sends customer feedback together with app and device details through SendFeedbackService and
 * turns the HTTP outcome into a Result. The public call passes all six arguments by name into the
 * private request, which safeApiCall wraps with the generic message "error".
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class SendFeedbackRemoteDataSource(private val service: SendFeedbackService) {

    suspend fun sendFeedbackCall(
        customerId: String, feedback: String, text: String,
        appVersion: String, deviceModel: String, deviceVersion: String
    ): Result<String> {
        // All six parameters are Strings, so passing them by name keeps a swapped argument from
        // compiling silently into the wrong form field.
        return safeApiCall(
            call = {
                sendFeedback(
                    customerId = customerId, feedback = feedback, text = text,
                    appVersion = appVersion, deviceModel = deviceModel,
                    deviceVersion = deviceVersion
                )
            },
            errorMessage = "error"
        )
    }

    private suspend fun sendFeedback(
        customerId: String,
        feedback: String,
        text: String,
        appVersion: String,
        deviceModel: String,
        deviceVersion: String
    ): Result<String> {
        // The secret word is fixed here and is not a parameter of the public call.
        val response = service.sendFeedback(
            secretWord = "SECRET_WORD_PLACEHOLDER",
            customerId = customerId,
            feedback = feedback,
            text = text,
            appVersion = appVersion,
            deviceModel = deviceModel,
            deviceVersion = deviceVersion
        )
        return if (response.isSuccessful) {
            val returnBody = response.body()
            if (returnBody != null) {
                // The service already declares the body as String, so it is returned unchanged.
                Result.Success(returnBody)
            } else {
                // A successful reply without a body still yields Success with this fixed text, so
                // callers can't tell it apart from a real reply by its type.
                Result.Success("setCustomerInfo returns null")
            }
        } else {
            // Any non-2xx status becomes an Error with no status or body detail.
            Result.Error(MyExceptions())
        }
    }
}
