/*
 * Mutable data holder that nests a list of option records.
 */
package com.tortevik.skip.android.model

/**
 * Generated equality also compares the options list element by element.
 */
data class NewOrderModel(var ids: Int, var items: String, var quants: Int, var prices: Int,
                         var pricesExVat: Int, var comments: String, var hasOptions: Int,
                         var contentKeys: String, var options: ArrayList<NewOrderOptionsModel>)
