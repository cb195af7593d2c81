/*
 * Posts a customer's email and display name to the server through the injected service and maps
 * the reply to a Result. The public call hands the private request to safeApiCall with the message
 * "error".
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class SetCustomerInfoRemoteDataSource (private val service: SetCustomerInfoService){
    suspend fun setCustomerInfoCall(customerId: String, email: String, displayName: String): Result<String>{
        return safeApiCall(
            call = { setCustomerInfo(customerId, email, displayName) },
            errorMessage = "error"
        )
    }
    private suspend fun setCustomerInfo(customerId: String, email: String, displayName: String): Result<String>{
        val response = service.setCustomerInfo("SECRET_WORD_PLACEHOLDER", customerId, email, displayName)
        return if (response.isSuccessful){
            // A 2xx reply with no body still counts as success, but it carries a fixed text
            // instead of server data.
            response.body()?.let {
                Result.Success(it)
            } ?: Result.Success("setCustomerInfo returns null")
        }else {
            Result.Error(MyExceptions())
        }
    }
}
