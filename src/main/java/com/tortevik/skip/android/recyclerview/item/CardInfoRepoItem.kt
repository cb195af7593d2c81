/*
 * Wraps a card's number, expiry, brand, default flag and type, all held as strings, as a list
 * Item.
 */
package com.tortevik.skip.android.recyclerview.item

import com.tortevik.skip.android.recyclerview.Item

class CardInfoRepoItem(
    val viewModel:ViewModel
): Item{

    data class ViewModel(

        val cardNum:String,
        val cardExp:String,
        val cardBrand:String,
        val isDefault:String,
        val cardType:String

    )

}
