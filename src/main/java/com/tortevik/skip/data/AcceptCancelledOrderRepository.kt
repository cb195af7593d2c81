/*
 * Implements the domain repository for accepting a cancelled order by delegating to the remote
 * data source.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IAcceptCancelledOrderRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.AcceptCancelledOrderRemoteDataSource

internal class AcceptCancelledOrderRepository(
    private val remoteDataSource: AcceptCancelledOrderRemoteDataSource
) : IAcceptCancelledOrderRepository {
    override suspend fun acceptCancelledOrder(qrCode: String): Result<String> {
        // Success and error Results are returned as they come, with no mapping.
        return remoteDataSource.acceptCancelledOrderCall(qrCode)
    }
}
