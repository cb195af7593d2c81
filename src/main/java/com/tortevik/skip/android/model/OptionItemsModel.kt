/*
 * Read-only data holder in which only isChosen can change after construction.
 */
package com.tortevik.skip.android.model

data class OptionItemsModel(val menuId: Int, val name: String, val price: Int, val priceexvat: Int,
                            val availability: Int, var isChosen: Boolean)
