/*
 * Implements the domain repository for creating a customer key from a customer ID and an API
 * version through the remote data source.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ICreateCustomerKeyRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.CreateCustomerKeyRemoteDataSource

internal class CreateCustomerKeyRepository(
    private val remoteDataSource: CreateCustomerKeyRemoteDataSource
) : ICreateCustomerKeyRepository {
    override suspend fun createCustomerKey(
        customerId: String,
        apiVersion: String
    ): Result<String> {
        // Success is rewrapped in a new Result.Success holding the same data, and errors are
        // returned unchanged.
        return when (val customerKeyResult = remoteDataSource.createCustomerKeyCall(customerId, apiVersion)) {
            is Result.Success -> Result.Success(customerKeyResult.data)
            is Result.Error -> customerKeyResult
        }
    }
}
