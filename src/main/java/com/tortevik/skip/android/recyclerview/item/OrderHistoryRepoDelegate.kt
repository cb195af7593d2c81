/*
 * Shows order-history rows in a delegate-driven RecyclerView. The type check claims
 * OrderHistoryRepoItem entries, onCreateViewHolder inflates the row, and onBindViewHolder fills in
 * the price, restaurant id and date from the item's view model. Each holder sizes its views once
 * through the delegate's shared LayoutFunctions and reports taps to the delegate's listener by
 * adapter position.
 */
package com.tortevik.skip.android.recyclerview.item

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.ListAdapterDelegate

class OrderHistoryRepoDelegate(private val listener: IClickListener) :
    ListAdapterDelegate<OrderHistoryRepoItem, Item, OrderHistoryRepoDelegate.ViewHolder>() {


    /**
     * Every holder this delegate creates shares this instance; ViewHolder is an inner class so its
     * init block can use it.
     */
    private val layoutFunctions: LayoutFunctions

    init {
        layoutFunctions = LayoutFunctions()
    }


    interface IClickListener {
        fun onItemClick(clickedIndex: Int)
    }

    /**
     * Only the item's runtime type decides the match; items and pos are not consulted.
     */
    override fun isForViewType(item: Item, items: List<Item>, pos: Int): Boolean {
        return item is OrderHistoryRepoItem
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout._rv_item_order_history_repo, parent, false)
        return ViewHolder(view, listener)
    }


    override fun onBindViewHolder(item: OrderHistoryRepoItem, viewHolder: ViewHolder) {
        // presentPrice formats the price, and then the price and the currency fill the two format
        // slots of order_sum_total_price.
        viewHolder.totalPriceText.text = viewHolder.itemView.resources.getString(
            R.string.order_sum_total_price,
            layoutFunctions.presentPrice(item.viewModel.totalPrice), item.viewModel.currency
        )
        val spannableString = SpannableString(item.viewModel.restaurantId)
        // The underline runs from index 0 to the id's full length, so the whole restaurant id is
        // underlined.
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        viewHolder.restaurantIdText.setText(spannableString)
        // Keeps the first ten characters, so orderTimestamp must be at least ten characters long
        // or subSequence throws.
        viewHolder.timestampText.setText(item.viewModel.orderTimestamp.subSequence(0, 10))
    }

    inner class ViewHolder(itemView: View, private val itemListener: IClickListener) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var restaurantIdText = itemView.findViewById<TextView>(R.id.order_history_company_title)
        var timestampText = itemView.findViewById<TextView>(R.id.order_history_date)
        var totalPriceText = itemView.findViewById<TextView>(R.id.order_history_total_price)
        var itemDivider = itemView.findViewById<View>(R.id.order_history_item_divider)

        init {
            layoutFunctions.setViewHeight(itemView, 64)
            layoutFunctions.setViewHeight(restaurantIdText, 26)
            layoutFunctions.setMargins(itemView.context, restaurantIdText, 16, 8, 0, 0)
            layoutFunctions.setViewHeight(timestampText, 21)
            layoutFunctions.setMargins(itemView.context, timestampText, 16, 0, 0, 0)
            layoutFunctions.setViewHeight(totalPriceText, 26)
            layoutFunctions.setMargins(itemView.context, totalPriceText, 16, 8, 16, 0)
            layoutFunctions.setViewHeight(itemDivider, 3)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The position is read at tap time, so it tracks the row's current place; it can be
            // RecyclerView.NO_POSITION while the adapter has pending updates.
            itemListener.onItemClick(adapterPosition)
        }
    }
}
