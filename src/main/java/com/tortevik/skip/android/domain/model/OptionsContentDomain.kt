/*
 * Immutable option entry carrying menuId, contentKey, optionName and two Int prices.
 */
package com.tortevik.skip.android.domain.model

data class OptionsContentDomain(
    val menuId: Int,
    val contentKey: String,
    val optionName: String,
    val price: Int,
    val priceExVat: Int,
)
