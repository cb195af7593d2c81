/*
 * Immutable holder for one order's data: customer and restaurant identifiers, address, per-item
 * and per-option lists, totals and fee, payment details, device details, and service-mode and
 * table integers.
 */
package com.tortevik.skip.data.api.model

/**
 * The constructor checks nothing, so the item and option lists may differ in length. The generated
 * copy() shares the same mutable ArrayList instances, so changing one list shows through both
 * objects.
 */
data class SetOrderData (
    val secretWord: String,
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
    val payStatus: String,
    val totalPrice: Int,
    val totalPriceExVat: Int,
    val totalFee: Int,
    val totalNumOfItems: String,
    val deviceToken: String,
    val deviceType: String,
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
