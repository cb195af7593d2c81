/*
 * Requests a key for a customer from the main endpoint and returns the reply body as a string.
 * createCustomerKeyCall wraps the private createCustomerKey in safeApiCall. createCustomerKey
 * posts customerId and apiVersion through CreateCustomerKeyService.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class CreateCustomerKeyRemoteDataSource(private val service: CreateCustomerKeyService) {
    suspend fun createCustomerKeyCall(customerId: String, apiVersion: String): Result<String> = safeApiCall({
        createCustomerKey(customerId, apiVersion)
    }, "error")

    private suspend fun createCustomerKey(customerId: String, apiVersion: String): Result<String> {
        val response  = service.createKey("SECRET_WORD_PLACEHOLDER", customerId, apiVersion)
        if (response.isSuccessful) {
            val responseBody = response.body()
            // A null body still counts as Success, carrying the fixed text "createCustomerKey
            // returned null" in place of a key, so callers must check for that text.
            return  if (responseBody != null) {
                Result.Success(responseBody.string())
            } else {
                Result.Success("createCustomerKey returned null")
            }
        } else {
            // MyExceptions is built with no arguments here, so neither the status code nor the
            // error body is passed on.
            return  Result.Error(MyExceptions())
        }
    }
}
