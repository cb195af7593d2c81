/*
 * Registers a new user with the backend through SendNewUserService, sending the customer id and
 * name, and maps the reply to a Result. The public call wraps the private request in safeApiCall
 * with the message "error".
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class SendNewUserRemoteDataSource(private val service: SendNewUserService) {

    suspend fun sendNewUserCall(customerId: String, customerName: String):Result<String> {
        return safeApiCall(
            call = { sendNewUser(customerId, customerName)},
            errorMessage = "error"
        )    }

    /**
     * os is always "android"; callers can't set it.
     */
    private suspend fun sendNewUser(customerId: String, customerName: String): Result<String>{
        // The secret word and os are fixed here, so only the id and name vary between calls.
        val response = service.sendNewUser(
            secretWord = "SECRET_WORD_PLACEHOLDER",
            customerId = customerId,
            customerName = customerName,
            os = "android"
        )
        return if (response.isSuccessful) {
            val returnBody = response.body()
            if (returnBody != null) {
                // The body is already a String and is returned as is.
                Result.Success(returnBody)
            } else {
                // A successful reply without a body gives Success with an empty string, not a
                // descriptive text.
                Result.Success("")
            }
        } else {
            // Any non-2xx status becomes an Error with no status or body detail.
            Result.Error(MyExceptions())
        }
    }
}
