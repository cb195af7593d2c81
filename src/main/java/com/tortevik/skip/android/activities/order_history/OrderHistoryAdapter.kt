/*
 * Supplies order history rows to the RecyclerView, rendering each through the delegate manager
 * passed in at construction.
 */
package com.tortevik.skip.android.activities.order_history

import com.tortevik.skip.android.recyclerview.AdapterDelegateManager
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.ListAdapter

class OrderHistoryAdapter(manager: AdapterDelegateManager<List<Item>>) : ListAdapter<List<Item>>(emptyList()) {

    init {
        this.manager = manager
    }

    /**
     * Replaces the whole list and redraws every row; no diff is computed.
     */
    fun updateItems(items: List<Item>) {
        this.items = items
        notifyDataSetChanged()
    }
}
