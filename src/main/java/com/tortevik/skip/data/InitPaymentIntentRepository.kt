/*
 * Starts a payment intent through the remote data source for a customer, the amounts, the currency
 * and the company, then turns the reply into a PaymentInfoDomain holding the client secret and
 * order fee. The call's result decides the branch: on success only those two fields are copied,
 * and on error the data source's result is returned unchanged.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IInitPaymentIntentRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.PaymentInfoDomain
import com.tortevik.skip.data.api.InitPaymentIntentRemoteDataSource

class InitPaymentIntentRepository (
    private val remoteDataSource: InitPaymentIntentRemoteDataSource
): IInitPaymentIntentRepository {
    override suspend fun initPaymentIntent(
        customerId: String,
        totalPrice: Int,
        totalPriceExVat: Int,
        currency: String,
        company: String
    ): Result<PaymentInfoDomain> {
        // The arguments are positional, so their order must match initPaymentIntentCall.
        // totalPrice and totalPriceExVat are both Int and would compile if swapped.
        return when(val paymentInfo = remoteDataSource.initPaymentIntentCall(customerId, totalPrice, totalPriceExVat, currency, company)){
            is Result.Success -> Result.Success (
                PaymentInfoDomain(
                    clientSecret = paymentInfo.data.clientSecret,
                    orderFee = paymentInfo.data.orderFee
                )
            )
            is Result.Error -> paymentInfo
        }
    }

}
