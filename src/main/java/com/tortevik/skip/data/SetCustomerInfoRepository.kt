/*
 * Forwards customerId, email and displayName to the remote data source and hands back its
 * Result<String> unchanged, with no checks or mapping on the way.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ISetCustomerInfoRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.SetCustomerInfoRemoteDataSource

class SetCustomerInfoRepository(private val remoteDataSource: SetCustomerInfoRemoteDataSource) : ISetCustomerInfoRepository {
    override suspend fun setCustomerInfo(customerId: String, email: String, displayName: String): Result<String> {
        return remoteDataSource.setCustomerInfoCall(customerId, email, displayName)
    }
}
