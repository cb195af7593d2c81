/*
 * Immutable record of one menu entry; no field is nullable or defaulted, and vat alone is a
 * Double.
 */
package com.tortevik.skip.data.api.model

data class GetMenuData(
    val id: Int,
    val name: String,
    val type: String,
    val subtype: String,
    val price: Int,
    val priceexvat: Int,
    val vat: Double,
    val station: String,
    val availability: Int,
    val localizedDescription: String,
    val canPreOrder: Int,
    val canTakeAway: Int,
    val hasOption: Int
)
