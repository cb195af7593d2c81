/*
 * Shows a list of Item rows through the given delegate manager; the list starts empty until
 * updateItems supplies rows.
 */
package com.tortevik.skip.android.activities.order_history

import com.tortevik.skip.android.recyclerview.AdapterDelegateManager
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.ListAdapter

class DetailedHistoryAdapter(manager: AdapterDelegateManager<List<Item>>) : ListAdapter<List<Item>>(listOf()) {
    init {
        this.manager = manager
    }

    fun updateItems(items: List<Item>) {
        this.items = items
        // Redraws every row, since no finer-grained change notification is made.
        this.notifyDataSetChanged()
    }
}
