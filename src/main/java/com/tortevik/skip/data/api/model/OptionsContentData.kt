/*
 * Plain value holder for an option's menu id, key, name and two integer prices.
 */
package com.tortevik.skip.data.api.model

data class OptionsContentData(
        val menuId: Int,
        val contentKey: String,
        val optionName: String,
        val price: Int,
        val priceExVat: Int
)
