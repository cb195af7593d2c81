/*
 * One order line: item, count, prices, comment and a nullable list of options.
 */
package com.tortevik.skip.android.domain.model

/**
 * menuId and hasOptions are var yet still feed the generated equals/hashCode, so changing them
 * changes the hash.
 */
data class OrderContentDomainModel(
    var menuId: Int,
    val itemId: String,
    val numOfItems: Int,
    val modifiedItems: String,
    val itemPrice: Int,
    val itemPriceExVat: Int,
    val comment: String,
    var hasOptions: Int,
    val contentKey: String,
    val options: List<OptionsContentDomain>?
)
