/*
 * Shows one serve type per row. The type check claims ServeRepoItem entries, the row is inflated
 * from the serve layout, and binding copies serveType into the text view. Each holder builds its
 * own LayoutFunctions, sizes its text and divider once when it is created, and sends taps to the
 * listener as the row's adapter position.
 */
package com.tortevik.skip.android.recyclerview.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.ListAdapterDelegate

class ServeRepoDelegate(private val listener: IClickListener) :
    ListAdapterDelegate<ServeRepoItem, Item, ServeRepoDelegate.ViewHolder>() {

    interface IClickListener {
        fun onServeClick(clickedIndex: Int)
    }

    /**
     * Only the item's runtime type decides the match; items and pos are ignored.
     */
    override fun isForViewType(item: Item, items: List<Item>, pos: Int): Boolean {
        return item is ServeRepoItem
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout._rv_item_serve_repo, parent, false)
        return ViewHolder(view, listener)
    }


    override fun onBindViewHolder(item: ServeRepoItem, viewHolder: ViewHolder) {
        viewHolder.serveTextView.text = item.viewModel.serveType
    }

    inner class ViewHolder(itemView: View, private val itemListener: IClickListener) :
        RecyclerView.ViewHolder(itemView) {
        var serveTextView: TextView = itemView.findViewById(R.id.serve_repo_text_view)
        var serveItemDivider: View = itemView.findViewById(R.id.serve_item_divider)
        private val layoutFunctions: LayoutFunctions

        init {
            layoutFunctions = LayoutFunctions()
            layoutFunctions.setViewHeight(serveTextView, 50)
            layoutFunctions.setMargins(itemView.context, serveTextView, 12, 0, 12, 0)
            layoutFunctions.setViewHeight(serveItemDivider, 3)
            // adapterPosition is read when the row is tapped, so it follows the row after moves;
            // it may be RecyclerView.NO_POSITION during pending updates.
            itemView.setOnClickListener { itemListener.onServeClick(adapterPosition) }
        }
    }
}
