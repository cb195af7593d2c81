// Stand-in for Stripe's PaymentIntent, StripeIntent.Status and ConfirmPaymentIntentParams.
package com.stripe.android.model

/**
 * Stripe's PaymentIntent also carries amount, currency and client secret, all missing here.
 */
class PaymentIntent internal constructor(val id: String?, val status: StripeIntent.Status?, val lastPaymentError: Error?) {
    class Error internal constructor(val code: String?)
}

interface StripeIntent {
    enum class Status { Canceled, Processing, RequiresAction, RequiresConfirmation, RequiresPaymentMethod, RequiresCapture, Succeeded }
}

class ConfirmPaymentIntentParams private constructor(val paymentMethodId: String, val clientSecret: String, val returnUrl: String?) {
    companion object {
        fun createWithPaymentMethodId(paymentMethodId: String, clientSecret: String, returnUrl: String?) =
            ConfirmPaymentIntentParams(paymentMethodId, clientSecret, returnUrl)
    }
}
