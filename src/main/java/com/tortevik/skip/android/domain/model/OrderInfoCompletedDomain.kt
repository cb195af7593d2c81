/*
 * Holds one completed order as an immutable-by-default value, grouping its prices, currency,
 * status text, service flags and ordered item lists.
 */
package com.tortevik.skip.android.domain.model

/**
 * All fields join generated equality and copy; hasOptions alone is mutable, and refundContent may
 * be null, unlike content.
 */
data class OrderInfoCompletedDomain (
    val restaurantId : String,
    val restaurantIdInt: Int,
    val address : String,
    val numOfItems : Int,
    val totalPrice : Int,
    val totalPriceExVat : Int,
    val totalFee : Int,
    val currency : String,
    val paymentIntentId : String,
    val orderReady: String,
    val cancelReason: String,
    val qrCode: String,
    val orderTimeStamp: String,
    val station:String,
    var hasOptions:Int,
    val takeAway:Int,
    val tableService : Int,
    val tableNumber : Int,
    val content : List<OrderContentDomainModel>,
    val refundContent: List<RefundedOrderContentDomain>?
)
