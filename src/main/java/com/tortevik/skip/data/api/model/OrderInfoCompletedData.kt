/*
 * Holds a completed order's restaurant, price, payment, status and service fields, plus its
 * ordered items and any refunded items.
 */
package com.tortevik.skip.data.api.model

/**
 * Only hasOptions is a var, so it can change after construction; refundContent may be null while
 * content may not.
 */
data class OrderInfoCompletedData(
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
    val qrCode: String,
    val orderTimeStamp: String,
    val station: String,
    var hasOptions: Int,
    val takeAway: Int,
    val tableService: Int,
    val tableNumber: Int,
    val content: List<OrderContentData>,
    val refundContent: List<RefundedOrderContentData>?
)
