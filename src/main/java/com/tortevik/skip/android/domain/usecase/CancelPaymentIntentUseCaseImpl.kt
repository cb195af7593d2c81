/*
 * Cancels a payment intent by its id through the repository and hands back the repository's Result
 * without change.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.CancelPaymentIntentUseCase
import com.tortevik.skip.android.domain.ICancelPaymentIntentRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive

public class CancelPaymentIntentUseCaseImpl (
    private val repository: ICancelPaymentIntentRepository
) : CancelPaymentIntentUseCase() {
    /**
     * The id is not checked here, so an empty id goes to the repository as is; both Success and
     * Error return unchanged.
     */
    override suspend operator fun invoke(paymentIntentId: String): Result<String> =
        when (val result = repository.cancelPaymentIntent(paymentIntentId = paymentIntentId)) {
            is Result.Success -> result
            is Result.Error -> result
        }.exhaustive
}
