/*
 * Holds delegates keyed by view type and routes the adapter's calls to them. getItemViewType asks
 * each delegate whether it owns a position, and creation and binding then look the delegate up by
 * that type.
 */
package com.tortevik.skip.android.recyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class AdapterDelegateManager<T> {
    private val delegates = HashMap<Int, AdapterDelegate<T>>()

    /**
     * Delegates added in turn get view types 0, 1, 2 and so on, and it returns this so calls can
     * be chained.
     */
    fun addDelegate(delegate: AdapterDelegate<T>): AdapterDelegateManager<T> {
        // first free view type, starting at the current count
        var viewType = delegates.size
        while (delegates[viewType] != null) {
            viewType++
        }
        return addDelegate(viewType, delegate)
    }

    private fun addDelegate(viewType: Int, delegate: AdapterDelegate<T>): AdapterDelegateManager<T> {
        delegates.put(viewType, delegate)
        return this
    }

    /**
     * When several delegates match, the first one reached in the map's iteration order wins; when
     * none matches, this throws.
     */
    fun getItemViewType(items: T, pos: Int): Int {
        delegates.forEach {
            val delegate = it.value
            if (delegate.isForViewType(items, pos)) {
                return it.key
            }
        }
        throw NullPointerException("No matching AdapterDelegate found")
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return getDelegateForViewType(viewType).onCreateViewHolder(parent)
    }

    fun onBindViewHolder(items: T, pos: Int, viewHolder: RecyclerView.ViewHolder) {
        return getDelegateForViewType(viewHolder.itemViewType).onBindViewHolder(items, pos, viewHolder)
    }

    fun getDelegateForViewType(viewType: Int): AdapterDelegate<T> {
        return delegates.get(viewType) ?: throw NullPointerException("No key= $viewType present")
    }

}
