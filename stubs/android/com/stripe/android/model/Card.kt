// Stand-in for Stripe's Card model: the card data typed in, checked by length and the Luhn sum.
package com.stripe.android.model

class Card private constructor(val number: String, val expMonth: Int, val expYear: Int, val cvc: String) {
    fun validateNumber() = number.length in 12..19 && number.all(Char::isDigit) &&
        number.reversed().mapIndexed { i, c -> (c - '0') * (1 + i % 2) }.sumOf { it / 10 + it % 10 } % 10 == 0

    fun toPaymentMethodParamsCard() = PaymentMethodCreateParams.Card(number, expMonth, expYear, cvc)

    companion object {
        /** A two-digit year is taken as 20xx. */
        fun create(number: String, expMonth: Int, expYear: Int, cvc: String) =
            Card(number.filterNot(Char::isWhitespace), expMonth, if (expYear < 100) 2000 + expYear else expYear, cvc)

        // JCB, Diners Club and UnionPay numbers give "unknown" here, where Stripe recognizes those
        // brands.
        internal fun brandOf(number: String) = when {
            number.startsWith("4") -> "visa"
            number.take(2) in "51".."55" || number.take(4) in "2221".."2720" -> "mastercard"
            number.startsWith("34") || number.startsWith("37") -> "amex"
            number.startsWith("6011") || number.startsWith("65") -> "discover"
            else -> "unknown"
        }
    }
}
