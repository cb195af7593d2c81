/*
 * Displays a list of items, installing the given delegate manager at construction and swapping in
 * a whole new list on each update.
 */
package com.tortevik.skip.android.fragments.orders

import com.tortevik.skip.android.recyclerview.AdapterDelegateManager
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.ListAdapter

class OrderDetailsAdapter(manager: AdapterDelegateManager<List<Item>>) :
        ListAdapter<List<Item>>(emptyList()) {

    init {
        this.manager = manager
    }

    fun updateItems(items: List<Item>) {
        this.items = items
        // Redraws every row, because no per-item difference is computed.
        notifyDataSetChanged()
    }
}
