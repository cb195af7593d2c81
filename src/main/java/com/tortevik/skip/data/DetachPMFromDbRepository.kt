/*
 * Implements the domain's detach-from-database repository by passing the source id straight to the
 * remote data source.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IDetachPMFromDbRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.DetachPMFromDbRemoteDataSource

class DetachPMFromDbRepository(
    private val remoteDataSource: DetachPMFromDbRemoteDataSource
) : IDetachPMFromDbRepository {

    /**
     * Returns the remote Result as is.
     */
    override suspend fun detachPMFromDb(sourceId: String): Result<String> {
        return remoteDataSource.detachPMFromDbCall(sourceId)
    }

}
