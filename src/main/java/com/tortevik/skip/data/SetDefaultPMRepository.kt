/*
 * Passes customerId and pmId straight to the remote data source and returns its Result<String> as
 * is, without validation or mapping.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ISetDefaultPMRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.SetDefaultPMRemoteDataSource

class SetDefaultPMRepository(private val remoteDataSource: SetDefaultPMRemoteDataSource) : ISetDefaultPMRepository{
    override suspend fun setDefaultPM(customerId: String, pmId: String): Result<String> = remoteDataSource.setDefaultPMCall(customerId, pmId)
}
