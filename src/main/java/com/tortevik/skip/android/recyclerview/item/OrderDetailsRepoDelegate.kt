/*
 * Binds one order-line row in a delegate-based RecyclerView list: isForViewType claims
 * OrderDetailsRepoItem entries, onCreateViewHolder inflates the row layout and wraps it in the
 * item's ViewHolder, and onBindViewHolder copies the item's ViewModel into that holder's views.
 * Binding picks the displayed quantity and text colour from itemModified and orderReady. It
 * applies fixed sizes and margins through a shared LayoutFunctions instance, and shows or hides
 * the comment line and a nested options list. Colours and visibilities are set in both branches of
 * each choice.
 */
package com.tortevik.skip.android.recyclerview.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.tortevik.skip.android.R
import com.tortevik.skip.android.fragments.restaurant.OrderSummaryOptionsAdapter
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.ListAdapterDelegate

class OrderDetailsRepoDelegate :
    ListAdapterDelegate<OrderDetailsRepoItem, Item, OrderDetailsRepoItem.ViewHolder>() {

    /**
     * One helper shared by every bind of this delegate; its sizing and price-formatting calls run
     * for each row.
     */
    private val layoutFunctions = LayoutFunctions()

    /**
     * Matches on type alone and ignores items and position, so every OrderDetailsRepoItem in the
     * list uses this delegate.
     */
    override fun isForViewType(item: Item, items: List<Item>, position: Int): Boolean =
        item is OrderDetailsRepoItem

    override fun onCreateViewHolder(parent: ViewGroup): OrderDetailsRepoItem.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout._rv_item_order_details_repo, parent, false)
        return OrderDetailsRepoItem.ViewHolder(view)
    }

    override fun onBindViewHolder(item: OrderDetailsRepoItem, viewHolder: OrderDetailsRepoItem.ViewHolder) {
        // The displayed quantity is itemQuantity when itemModified is empty, otherwise
        // itemModified parsed as an Int, e.g. itemQuantity 3 with itemModified "2" shows 2; a
        // non-empty itemModified that is not an integer makes toInt throw NumberFormatException.
        val quant: Int
        if (item.viewModel.itemModified.isEmpty()) {
            quant = item.viewModel.itemQuantity
            // A recycled holder may still carry a modified row's colour.
            val black = ContextCompat.getColor(item.viewModel.context, R.color.black)
            viewHolder.itemNameText.setTextColor(black)
            viewHolder.itemQuantityText.setTextColor(black)
            viewHolder.itemPriceText.setTextColor(black)
        } else {
            quant = item.viewModel.itemModified.toInt()
            // Only orderReady equal to "modified" tints the row with nokColor; any other status
            // keeps black even though the modified quantity is shown.
            val color = if (item.viewModel.orderReady == "modified") {
                ContextCompat.getColor(item.viewModel.context, R.color.nokColor)
            } else {
                ContextCompat.getColor(item.viewModel.context, R.color.black)
            }
            viewHolder.itemNameText.setTextColor(color)
            viewHolder.itemQuantityText.setTextColor(color)
            viewHolder.itemPriceText.setTextColor(color)
        }

        layoutFunctions.setMargins(viewHolder.itemView.context, viewHolder.itemView, 0, 4, 0, 4)

        layoutFunctions.setViewHeight(viewHolder.itemNameText, 32)
        viewHolder.itemNameText.text = item.viewModel.itemName


        layoutFunctions.setViewHeight(viewHolder.itemQuantityText, 32)
        // The quantity is formatted into the order_detail_numofitems string resource, so that
        // resource must take an integer argument.
        viewHolder.itemQuantityText.text =
            viewHolder.itemView.resources.getString(R.string.order_detail_numofitems, quant)
        layoutFunctions.setViewWidth(viewHolder.itemView.context, viewHolder.itemQuantityText, 38)
        layoutFunctions.setMargins(viewHolder.itemView.context, viewHolder.itemQuantityText, 0, 0, 4, 0)


        layoutFunctions.setViewHeight(viewHolder.itemPriceText, 32)
        layoutFunctions.setViewWidth(viewHolder.itemView.context, viewHolder.itemPriceText, 120)
        // presentPrice turns the Int itemPrice into the text that order_sum_total_price combines
        // with the currency.
        val totalPrice = layoutFunctions.presentPrice(item.viewModel.itemPrice)

        viewHolder.itemPriceText.text =
            viewHolder.itemView.resources.getString(R.string.order_sum_total_price, totalPrice, item.viewModel.itemCurrency)

        layoutFunctions.setViewHeight(viewHolder.itemCommentText, 24)
        // Only the exact empty string hides the comment; any other comment is shown wrapped in
        // double quotes.
        if (item.viewModel.itemComment != "") {
            viewHolder.itemCommentText.visibility = View.VISIBLE
            viewHolder.itemCommentText.text = "\"" + item.viewModel.itemComment + "\""
        } else {
            viewHolder.itemCommentText.visibility = View.GONE
        }
        // itemHasOption, not the contents of itemOptions, decides visibility: zero hides the table
        // even if options are present.
        if (item.viewModel.itemHasOption == 0) {
            viewHolder.itemOptionsTable.visibility = View.GONE
        } else {
            viewHolder.itemOptionsTable.visibility = View.VISIBLE
            viewHolder.itemOptionsTable.layoutManager =
                LinearLayoutManager(viewHolder.itemOptionsTable.context)
            // A fresh layout manager and adapter are attached on every bind that shows options, so
            // the nested list is filled only from this item's options.
            viewHolder.itemOptionsTable.adapter = OrderSummaryOptionsAdapter()
            val optionsAdapter = viewHolder.itemOptionsTable.adapter as OrderSummaryOptionsAdapter
            // Names and prices are split into two lists of equal length and order, so index i of
            // each describes the same option.
            val optionNames = item.viewModel.itemOptions.map { it.name }
            val optionPrices = item.viewModel.itemOptions.map { it.price }
            optionsAdapter.updateItems(optionNames, optionPrices, item.viewModel.itemCurrency)
        }
    }
}
