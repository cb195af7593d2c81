/*
 * Value holder for one order line: menuId and hasOptions can be reassigned, all other fields are
 * fixed, and options may be null.
 */
package com.tortevik.skip.data.api.model

data class OrderContentData(
        var menuId: Int,
        val itemId: String,
        val numOfItems: Int,
        val modifieditems: String,
        val itemPrice: Int,
        val itemPriceExVat: Int,
        val comment: String,
        var hasOptions: Int,
        val contentKey: String,
        val options: List<OptionsContentData>?
)
