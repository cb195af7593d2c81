/*
 * Asks the remote data source whether an email belongs to a registered customer and maps the
 * returned record into the domain model, passing failures through.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IIsUserRegisteredRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.CustomerInfoDomain
import com.tortevik.skip.data.api.IsUserRegisteredRemoteDataSource

class IsUserRegisteredRepository(private val remoteDataSource: IsUserRegisteredRemoteDataSource)
    : IIsUserRegisteredRepository {
    override suspend fun isUserRegistered(email: String): Result<CustomerInfoDomain> {
        val apiResult = remoteDataSource.isUserRegisteredCall(email)
        // Only customerId, email and name are copied into CustomerInfoDomain; an Error result is
        // returned as the same object.
        return when (apiResult) {
            is Result.Success -> Result.Success(
                CustomerInfoDomain(apiResult.data.customerId, apiResult.data.email, apiResult.data.name)
            )
            is Result.Error -> apiResult
        }
    }
}
