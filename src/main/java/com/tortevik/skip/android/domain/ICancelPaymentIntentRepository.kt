/*
 * Repository contract: suspend call with a payment intent id, returning a string Result.
 */
package com.tortevik.skip.android.domain

interface ICancelPaymentIntentRepository {
    suspend fun cancelPaymentIntent(paymentIntentId: String): Result<String>
}
