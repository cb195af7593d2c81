/*
 * Forwards a customer's error message to the remote data source for logging and returns its
 * result.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ILogStpErrorRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.LogStpErrorRemoteDataSource

class LogStpErrorRepository (private val remoteDataSource: LogStpErrorRemoteDataSource)
    : ILogStpErrorRepository {
    override suspend fun logStpError(customerId: String, errorMsg: String): Result<String> {
        val apiResult = remoteDataSource.logStpErrorCall(customerId, errorMsg)
        // A success is rewrapped with the same payload, so callers see the remote reply unchanged;
        // errors fall through.
        if (apiResult is Result.Success) { return Result.Success(apiResult.data) }
        return apiResult
    }
}
