/*
 * Mutable data holder whose options list may be null, which is distinct from empty.
 */
package com.tortevik.skip.android.model

/**
 * itemHasOptions is an Int kept separately from itemOptions.
 */
data class OrderContentModel(var menuId: Int, var itemId: String, var numOfItems: Int, var modifiedItems: String,
                             var itemPrice: Int, var itemPriceExVat: Int, var itemComment: String, var itemHasOptions: Int,
                             var itemContentKey: String, var itemOptions: List<OptionsContentModel>?)
