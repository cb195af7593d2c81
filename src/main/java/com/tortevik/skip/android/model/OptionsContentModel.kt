/*
 * Mutable data holder in which every field can be reassigned after construction.
 */
package com.tortevik.skip.android.model

data class OptionsContentModel(var menuId: Int, var contentKey: String, var name: String,
                               var price: Int, var priceExVat: Int)
