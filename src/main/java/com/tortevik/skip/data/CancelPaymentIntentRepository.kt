/*
 * Implements the domain repository for cancelling a payment intent by delegating to the remote
 * data source.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ICancelPaymentIntentRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.CancelPaymentIntentRemoteDataSource

internal class CancelPaymentIntentRepository(
    private val remoteDataSource: CancelPaymentIntentRemoteDataSource
) : ICancelPaymentIntentRepository {
    override suspend fun cancelPaymentIntent(paymentIntentId: String): Result<String> {
        // The remote Result, success or error, is returned as it is.
        return remoteDataSource.cancelPaymentIntentCall(paymentIntentId)
    }
}
