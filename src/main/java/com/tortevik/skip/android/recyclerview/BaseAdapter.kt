/*
 * Forwards RecyclerView's view-type, create and bind calls to a delegate manager, passing it the
 * whole items value; subclasses register delegates on manager and still supply getItemCount.
 */
package com.tortevik.skip.android.recyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>(protected var items: T) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays empty until a subclass adds delegates.
     */
    protected var manager = AdapterDelegateManager<T>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return manager.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        return manager.onBindViewHolder(items, position, viewHolder)
    }

    override fun getItemViewType(position: Int): Int {
        return manager.getItemViewType(items, position)
    }

}
