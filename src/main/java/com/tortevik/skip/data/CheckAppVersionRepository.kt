/*
 * Implements the domain repository for checking the app version: it calls the remote data source,
 * turns a successful response into the domain model and leaves errors untouched.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ICheckAppVersionRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.MinAppVersionDomain
import com.tortevik.skip.data.api.CheckAppVersionRemoteDataSource

internal class CheckAppVersionRepository(
    private val remoteDataSource: CheckAppVersionRemoteDataSource
) : ICheckAppVersionRepository {
    override suspend fun checkAppVersion(): Result<MinAppVersionDomain> {
        return when (val checkAppVersionResult = remoteDataSource.checkAppVersionCall()) {
            is Result.Success -> {
                // Copies appVersionMin, appUrl and appVersionLatest into MinAppVersionDomain by
                // position, so these arguments must stay in the constructor's parameter order.
                Result.Success(
                    MinAppVersionDomain(
                        checkAppVersionResult.data.appVersionMin,
                        checkAppVersionResult.data.appUrl,
                        checkAppVersionResult.data.appVersionLatest
                    )
                )
            }

            is Result.Error -> {
                // The error is returned unchanged, so callers see the remote failure.
                checkAppVersionResult
            }
        }
    }
}
