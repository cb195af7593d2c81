/*
 * Adapter over a list, whose row count is the list's size.
 */
package com.tortevik.skip.android.recyclerview

abstract class ListAdapter<T : List<*>>(items: T) : BaseAdapter<T>(items) {

    override fun getItemCount(): Int {
        return items.size
    }
}
