// Stand-in for Stripe's PaymentMethod and PaymentMethodCreateParams: a card payment method.
package com.stripe.android.model

class PaymentMethod internal constructor(val id: String?, val card: Card?) {
    /**
     * Has no fingerprint, unlike Stripe's PaymentMethod.Card.
     */
    class Card internal constructor(val brand: String, val last4: String, val expiryMonth: Int, val expiryYear: Int)
}

class PaymentMethodCreateParams private constructor(val card: Card) {
    class Card internal constructor(val number: String, val expMonth: Int, val expYear: Int, val cvc: String)

    companion object {
        fun create(card: Card) = PaymentMethodCreateParams(card)
    }
}
