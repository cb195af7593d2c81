/*
 * Declares one row type's contract: whether it owns a position, how to create its view holder, and
 * how to bind it.
 */
package com.tortevik.skip.android.recyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class AdapterDelegate<T> {

    abstract fun isForViewType(items: T, pos: Int): Boolean
    abstract fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    abstract fun onBindViewHolder(
        items: T,
        pos: Int,
        viewHolder: RecyclerView.ViewHolder
    )
}
