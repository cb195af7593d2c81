/*
 * Holds one flat menu entry as plain immutable values; flags such as canPreOrder are Ints rather
 * than Booleans.
 */
package com.tortevik.skip.android.model

import androidx.annotation.Keep

@Keep
data class MenuModelRawContent(
    val id: Int,
    val name: String,
    val type: String,
    val subtype: String,
    val price: Int,
    val priceexvat: Int,
    val vat: Double,
    val availability: Int,
    val localizedDescription: String,
    val canPreOrder: Int,

    val canTakeAway: Int,
    val hasOption: Int
)
