/*
 * Wraps ListAdapter for lists of Item. It stores the given AdapterDelegateManager on the base
 * class at construction, and updateItems replaces the whole list and redraws every row.
 */
package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.recyclerview.AdapterDelegateManager
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.ListAdapter

class GeneralAdapter(manager: AdapterDelegateManager<List<Item>>) : ListAdapter<List<Item>>(emptyList<Item>()) {
    init {
        this.manager = manager
    }

    fun updateItems(items: List<Item>) {
        this.items = items
        notifyDataSetChanged()
    }
}
