/*
 * Implements the domain's profile-deletion repository by handing the customer id to the remote
 * data source.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IDeleteProfileRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.DeleteProfileRemoteDataSource

class DeleteProfileRepository(
    private val remoteDataSource: DeleteProfileRemoteDataSource
) : IDeleteProfileRepository {

    /**
     * Success and error results pass through unchanged.
     */
    override suspend fun deleteProfile(customerId: String): Result<String> {
        return remoteDataSource.deleteProfileCall(customerId)
    }

}
