/*
 * Holds one order's restaurant, price, payment and status fields plus its item list, with refunded
 * items kept separately and optional.
 */
package com.tortevik.skip.android.model

/**
 * Only takeAway, tableService and tableNumber are immutable; they default to 0 when omitted.
 */
data class OrderInfoModel(
    var restaurantId: String,
    var restaurantIdInt : Int,
    var address: String,
    var numOfItems: Int,
    var totalPrice: Int,
    var totalPriceExVat: Int,
    var totalFee: Int,
    var currency: String,
    var paymentIntentId: String,
    var orderReady: String,
    var cancelReason: String,
    var cancelComment: String,
    var modifiedComment: String,
    var qrCode: String,
    var orderTimeStamp: String,
    var station: String,
    var hasOptions: Int,
    val takeAway: Int=0,
    val tableService: Int=0,
    val tableNumber: Int=0,
    var content: List<OrderContentModel>,
    var refundContent: List<RefundedOrderContentModel>?=null
)
