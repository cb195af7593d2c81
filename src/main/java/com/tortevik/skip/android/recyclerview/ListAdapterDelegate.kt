/*
 * Turns list-level delegate calls into per-item ones by taking the element at pos and handing it
 * to subclass methods.
 */
package com.tortevik.skip.android.recyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ListAdapterDelegate<I : T, T, VH : RecyclerView.ViewHolder> : AdapterDelegate<List<T>>() {

    abstract override fun onCreateViewHolder(parent: ViewGroup): VH
    protected abstract fun onBindViewHolder(item: I, viewHolder: VH)

    protected abstract fun isForViewType(item: T, items: List<T>, pos: Int): Boolean

    override fun isForViewType(items: List<T>, pos: Int): Boolean {
        return isForViewType(items.get(pos), items, pos)
    }

    /**
     * These casts rely on this delegate's isForViewType having claimed pos and on its
     * onCreateViewHolder having made the holder.
     */
    override fun onBindViewHolder(items: List<T>, pos: Int, viewHolder: RecyclerView.ViewHolder) {
        onBindViewHolder(items.get(pos) as I, viewHolder as VH)
    }

}
