/*
 * Immutable pair of a client secret string and an integer order fee.
 */
package com.tortevik.skip.data.api.model

data class PaymentInfoData(
    val clientSecret: String,
    val orderFee: Int
)
