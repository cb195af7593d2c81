/*
 * Immutable record of one refunded item, with refunded count and timestamp as Strings and prices
 * as Ints.
 */
package com.tortevik.skip.android.domain.model

data class RefundedOrderContentDomain(
    val itemId : String,
    val numRefunded : String,
    val priceRefunded : Int,
    val priceRefundedExVat : Int,
    val refundTimeStamp : String
)
