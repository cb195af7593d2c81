/*
 * Suspend use case called with a payment intent id, returning a string Result.
 */
package com.tortevik.skip.android.domain

abstract class CancelPaymentIntentUseCase {
    abstract suspend operator fun invoke(paymentIntentId: String): Result<String>
}
