/*
 * Immutable domain-layer record of one order: its restaurant, price totals, payment and status
 * strings, Int-coded service flags, line items and refunds.
 */
package com.tortevik.skip.android.domain.model

/**
 * Kotlin generates equals and copy over every field; refundContent may be null, while content is
 * never null.
 */
data class OrderInfoDomainModel(
    val restaurantId : String,
    val restaurantIdInt : Int,
    val address : String,
    val numOfItems : Int,
    val totalPrice : Int,
    val totalPriceExVat : Int,
    val totalFee : Int,
    val currency : String,
    val paymentIntentId : String,
    val orderReady : String,
    val cancelReason : String,
    val cancelComment : String,
    val modifiedComment : String,
    val qrCode : String,
    val orderTimeStamp : String,
    val station : String,
    val hasOptions : Int,
    val takeAway: Int,
    val tableService: Int,
    val tableNumber : Int,
    val content : List<OrderContentDomainModel>,
    val refundContent : List<RefundedOrderContentDomain>?
)
