/*
 * Immutable pairing of a payment client secret with the order fee.
 */
package com.tortevik.skip.android.domain.model

data class PaymentInfoDomain(
    val clientSecret : String,
    val orderFee : Int
)
