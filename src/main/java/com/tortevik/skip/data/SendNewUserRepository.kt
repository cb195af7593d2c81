/*
 * Registers a new customer by id and name through the remote data source.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ISendNewUserRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.SendNewUserRemoteDataSource

class SendNewUserRepository  (private val remoteDataSource: SendNewUserRemoteDataSource)
    : ISendNewUserRepository {
    override suspend fun sendNewUser(customerId: String, customerName: String): Result<String> {
        val apiResult = remoteDataSource.sendNewUserCall(customerId, customerName)
        // On success the remote payload is dropped and replaced by a fixed message string; an
        // Error is returned as received.
        if (apiResult is Result.Success) { return Result.Success("Successful setLastRest") }
        return apiResult
    }
}
