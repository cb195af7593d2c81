/*
 * Implements the domain repository for checking the environment status by delegating to the remote
 * data source.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ICheckEnvStatusRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.CheckEnvStatusRemoteDataSource

internal class CheckEnvStatusRepository(
    private val remoteDataSource: CheckEnvStatusRemoteDataSource
) : ICheckEnvStatusRepository {
    override suspend fun checkEnvStatus(): Result<String> {
        // The Result passes through unmapped.
        return remoteDataSource.checkEnvStatusCall()
    }
}
