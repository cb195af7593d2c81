/*
 * Holds one menu entry as immutable values; price and priceexvat are Int, vat is Double, and the
 * text fields are String.
 */
package com.tortevik.skip.android.domain.model

data class GetMenuRepo (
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
