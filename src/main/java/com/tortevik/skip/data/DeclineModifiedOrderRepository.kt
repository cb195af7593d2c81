/*
 * Implements the domain's decline-modified-order repository by forwarding the QR code string to
 * the remote data source.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IDeclineModifiedOrderRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.DeclineModifiedOrderRemoteDataSource

class DeclineModifiedOrderRepository(
    private val remoteDataSource: DeclineModifiedOrderRemoteDataSource
) : IDeclineModifiedOrderRepository {

    /**
     * The remote Result is returned unchanged, errors included.
     */
    override suspend fun declineModifiedOrder(qrCode: String): Result<String> {
        return remoteDataSource.declineModifiedOrderCall(qrCode)
    }

}
