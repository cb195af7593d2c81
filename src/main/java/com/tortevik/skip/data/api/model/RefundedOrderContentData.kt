/*
 * Refund record per item; numRefunded is typed String while both prices are Ints.
 */
package com.tortevik.skip.data.api.model

data class RefundedOrderContentData(
    val itemId: String,
    val numRefunded: String,
    val priceRefunded: Int,
    val priceRefundedExVat: Int,
    val refundTimeStamp: String
)
