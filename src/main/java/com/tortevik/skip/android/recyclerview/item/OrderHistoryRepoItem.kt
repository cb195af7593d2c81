/*
 * Wraps one order's row data as an Item; the delegate reads the price, currency, restaurant id and
 * timestamp from its ViewModel.
 */
package com.tortevik.skip.android.recyclerview.item

import com.tortevik.skip.android.recyclerview.Item

class OrderHistoryRepoItem(val viewModel: ViewModel) : Item {

    data class ViewModel(val restaurantId: String,
                         val orderTimestamp: String,
                         val totalPrice: Int,
                         val currency: String)
}
