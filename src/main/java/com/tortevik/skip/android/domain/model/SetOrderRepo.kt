/*
 * Holds all values of one order in a Kotlin data class: scalar totals and flags as plain fields,
 * and item and option values spread across separate ArrayList fields.
 */
package com.tortevik.skip.android.domain.model

/**
 * Each property is val, but every ArrayList stays mutable. The generated equals and hashCode read
 * list contents, so they can change after construction.
 */
data class SetOrderRepo(
    val customerId: String,
    val restaurantId: String,
    val restaurantIdInt: Int,
    val address: String,
    val itemIds: ArrayList<Int>,
    val itemNames: ArrayList<String>,
    val itemQuants: ArrayList<Int>,
    val itemPrices: ArrayList<Int>,
    val itemPricesExVat: ArrayList<Int>,
    val itemComments: ArrayList<String>,
    val itemContentKeys: ArrayList<String>,
    val itemHasOptions: ArrayList<Int>,
    val qrCode: String,
    val totalPrice: Int,
    val totalPriceExVat: Int,
    val totalFee: Int,
    val totalNumOfItems: String,
    val deviceToken: String,
    val currency: String,
    val paymentRef: String,
    val station: String,
    val preOrder: Int,
    val takeAway: Int,
    val tableService: Int,
    val tableNumber: Int,
    val optionNames: ArrayList<String>,
    val optionPrices: ArrayList<Int>,
    val optionPricesExVat: ArrayList<Int>,
    val optionContentKeys: ArrayList<String>
)
