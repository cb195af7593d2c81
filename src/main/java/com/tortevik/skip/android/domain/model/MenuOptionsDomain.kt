/*
 * Immutable value for one menu option: menuId, name and Int price, priceexvat, availability.
 */
package com.tortevik.skip.android.domain.model

data class MenuOptionsDomain(
    val menuId: Int,
    val name: String,
    val price: Int,
    val priceexvat: Int,
    val availability: Int,
)
