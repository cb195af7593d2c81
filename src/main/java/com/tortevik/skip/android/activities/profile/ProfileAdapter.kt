package com.tortevik.skip.android.activities.profile

import com.tortevik.skip.android.recyclerview.AdapterDelegateManager
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.ListAdapter

/**
 * RecyclerView adapter for the profile items,
 * rendered by the given delegate manager
 */
class ProfileAdapter(manager: AdapterDelegateManager<List<Item>>) : ListAdapter<List<Item>>(emptyList()) {
    init {
        this.manager = manager
    }

    fun updateItems(items: List<Item>) {
        this.items = items
        // Every row is redrawn, since no difference between the old and new lists is computed.
        notifyDataSetChanged()
    }
}
