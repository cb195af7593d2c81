/*
 * Pairs one order-line row's data with the views that display it: ViewModel holds the values
 * OrderDetailsRepoDelegate reads while binding, and ViewHolder looks up the row's views once, when
 * the holder is created, so later binds reuse them.
 */
package com.tortevik.skip.android.recyclerview.item

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.model.OptionsContentModel
import com.tortevik.skip.android.recyclerview.Item

class OrderDetailsRepoItem (val viewModel: ViewModel) : Item {
    /**
     * itemModified is empty for an unchanged line and otherwise holds a quantity as text that the
     * delegate parses; itemHasOption gates the options list independently of itemOptions.
     */
    data class ViewModel(
        val context: Context,
        val orderReady: String,
        val itemName: String,
        val itemQuantity: Int,
        val itemModified: String,
        val itemPrice: Int,
        val itemCurrency: String,
        val itemComment: String,
        val itemHasOption: Int,
        val itemOptions: List<OptionsContentModel>
    )

    /**
     * Each lookup assumes the inflated layout contains these ids; a null from findViewById would
     * fail on assignment to these non-null properties.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemNameText: TextView = itemView.findViewById(R.id.order_details_item_name)
        var itemQuantityText: TextView = itemView.findViewById(R.id.order_details_item_quant)
        var itemPriceText: TextView = itemView.findViewById(R.id.order_details_item_price)
        var itemOptionsTable: RecyclerView = itemView.findViewById(R.id.order_details_item_options)
        var itemCommentText: TextView = itemView.findViewById(R.id.order_details_item_comment)
    }
}
