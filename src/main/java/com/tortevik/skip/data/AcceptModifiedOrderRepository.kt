/*
 * Implements the domain repository for accepting a modified order by delegating to the remote data
 * source.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IAcceptModifiedOrderRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.AcceptModifiedOrderRemoteDataSource

internal class AcceptModifiedOrderRepository(
    private val remoteDataSource: AcceptModifiedOrderRemoteDataSource
) : IAcceptModifiedOrderRepository {
    override suspend fun acceptModifiedOrder(
        qrCode: String,
        newPrice: Int,
        newPriceExVat: Int,
        newCount: Int
    ): Result<String> {
        // Passes newPrice, newPriceExVat and newCount in the same order and returns the remote
        // Result unmapped.
        return remoteDataSource.acceptModifiedOrderCall(qrCode, newPrice, newPriceExVat, newCount)
    }
}
