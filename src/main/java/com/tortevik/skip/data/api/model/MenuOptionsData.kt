/*
 * One element of GetOptionsData.options; every field is non-null with no default.
 */
package com.tortevik.skip.data.api.model

data class MenuOptionsData(
    val menuId: Int,
    val name: String,
    val price: Int,
    val priceexvat: Int,
    val availability: Int
)
