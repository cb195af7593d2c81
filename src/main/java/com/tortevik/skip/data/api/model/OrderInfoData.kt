/*
 * Immutable order record whose line items sit in content and refunds in refundContent; the data
 * class supplies equality and copy.
 */
package com.tortevik.skip.data.api.model

/**
 * Only refundContent is nullable; yes/no fields like takeAway are Ints.
 */
data class OrderInfoData(
    val restaurantId: String,
    val restaurantIdInt: Int,
    val address: String,
    val numOfItems: Int,
    val totalPrice: Int,
    val totalPriceExVat: Int,
    val totalFee: Int,
    val currency: String,
    val paymentIntentId: String,
    val orderReady: String,
    val cancelReason: String,
    val cancelComment: String,
    val modifiedComment: String,
    val qrCode: String,
    val orderTimeStamp: String,
    val station: String,
    val hasOptions: Int,
    val takeAway: Int,
    val tableService: Int,
    val tableNumber: Int,
    val content: List<OrderContentData>,
    val refundContent: List<RefundedOrderContentData>?,
)
