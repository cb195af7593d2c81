/*
 * Use case contract invoked as a function to start a payment intent from customer, integer totals
 * with and without VAT, currency and company.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.PaymentInfoDomain

abstract class InitPaymentIntentUseCase {
    abstract suspend operator fun invoke(customerId: String, totalPrice: Int, totalPriceExVat: Int,
                                                currency: String, company: String): Result<PaymentInfoDomain>

}
