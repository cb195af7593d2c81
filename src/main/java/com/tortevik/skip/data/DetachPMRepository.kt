/*
 * Implements the domain's detach repository, delegating each call with its source id to the remote
 * data source.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IDetachPMRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.DetachPMRemoteDataSource

class DetachPMRepository(
    private val remoteDataSource: DetachPMRemoteDataSource
) : IDetachPMRepository {

    /**
     * The Result passes through unchanged.
     */
    override suspend fun detachPM(sourceId: String): Result<String> {
        return remoteDataSource.detachPMCall(sourceId)
    }

}
