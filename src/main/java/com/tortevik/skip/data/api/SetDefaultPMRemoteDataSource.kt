/*
 * Asks the server to make a payment method the customer's default and maps the reply to a Result.
 * The public call routes the private request through safeApiCall with the message "error".
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class SetDefaultPMRemoteDataSource(private val service: SetDefaultPMService) {
    suspend fun setDefaultPMCall(customerId: String, pmId: String): Result<String> {
        return safeApiCall(
            call = { setDefaultPM(customerId, pmId) },
            errorMessage = "error"
        )
    }
    private suspend fun setDefaultPM(customerId: String, pmId: String): Result<String>{
        val response = service.setDefaultPM("SECRET_WORD_PLACEHOLDER", customerId, pmId)
        return if (response.isSuccessful){
            val body = response.body()
            body?.let {
                // string() reads the whole raw body as text and can be read only once. A
                // successful reply with no body yields success with a fixed text.
                Result.Success(it.string())
            } ?: Result.Success("fingerprint returned null")
        }else {
            Result.Error(MyExceptions())
        }
    }
}
