/*
 * Declares a suspending payment-intent start from customer, integer totals with and without VAT,
 * currency and company.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.PaymentInfoDomain

interface IInitPaymentIntentRepository  {
    suspend fun initPaymentIntent(customerId: String, totalPrice: Int, totalPriceExVat: Int, currency: String, company: String): Result<PaymentInfoDomain>
}
