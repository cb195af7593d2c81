/*
 * Delegates payment-intent setup to the injected repository inside a suspending call and returns
 * the repository's Result of PaymentInfoDomain, read through exhaustive.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.IInitPaymentIntentRepository
import com.tortevik.skip.android.domain.InitPaymentIntentUseCase
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.PaymentInfoDomain

class InitPaymentIntentUseCaseImpl(
    private val repository: IInitPaymentIntentRepository
) : InitPaymentIntentUseCase() {

    override suspend fun invoke(
        customerId: String, totalPrice: Int, totalPriceExVat: Int,
        currency: String, company: String
    ): Result<PaymentInfoDomain> {
        // Arguments go by position, so totalPrice and totalPriceExVat, both Int, would swap
        // silently if either parameter list were reordered.
        return repository.initPaymentIntent(
            customerId, totalPrice, totalPriceExVat, currency,
            company
        ).exhaustive
    }
}
