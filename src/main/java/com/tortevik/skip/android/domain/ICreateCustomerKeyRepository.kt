/*
 * Repository contract with the same parameters as CreateCustomerKeyUseCase, returning a string
 * Result.
 */
package com.tortevik.skip.android.domain

interface ICreateCustomerKeyRepository {
    suspend fun createCustomerKey(customerId: String, apiVersion: String): Result<String>
}
