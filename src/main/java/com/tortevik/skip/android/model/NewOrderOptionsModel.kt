/*
 * Mutable data holder for an option's name, two prices and key.
 */
package com.tortevik.skip.android.model

data class NewOrderOptionsModel(var name: String, var price: Int, var priceExVat: Int, var contentKey: String)
