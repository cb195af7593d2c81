/*
 * Turns DetailedHistoryRepoItem entries into rows of an order-detail list: it claims items by
 * type, inflates the row layout, and on each bind fills the name, quantity, price, comment and
 * options from the item's ViewModel. Sizing and price text go through one shared LayoutFunctions
 * instance. Because rows are recycled, every bind sets or clears each state it touches, such as
 * the strike-through, the comment's visibility and the options list's visibility, so no value from
 * an earlier item survives. When options are shown, the options list gets a fresh layout manager
 * and OrderSummaryOptionsAdapter on that bind before being filled.
 */
package com.tortevik.skip.android.recyclerview.item

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.fragments.restaurant.OrderSummaryOptionsAdapter
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.ListAdapterDelegate

class DetailedHistoryRepoDelegate():
    ListAdapterDelegate<DetailedHistoryRepoItem, Item, DetailedHistoryRepoItem.ViewHolder>() {

    /**
     * A single instance serves every bind made by this delegate.
     */
    private val layoutFunctions = LayoutFunctions()


    /**
     * Only the item's type decides; the list and position are not consulted.
     */
    override fun isForViewType(item: Item, items: List<Item>, pos: Int)
            = item is DetailedHistoryRepoItem


    /**
     * Inflated with attachToRoot false so RecyclerView itself adds the row to the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup): DetailedHistoryRepoItem.ViewHolder {
        return DetailedHistoryRepoItem.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout._rv_item_order_details_repo, parent, false)
        )
    }


    override fun onBindViewHolder(item: DetailedHistoryRepoItem, viewHolder: DetailedHistoryRepoItem.ViewHolder) {

        // Only the exact value cancelAck strikes the three texts; OR-ing the flag keeps any other
        // paint flags already set.
        if(item.viewModel.orderReady == "cancelAck") {
            viewHolder.itemNameText.paintFlags = viewHolder.itemNameText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            viewHolder.itemQuantityText.paintFlags = viewHolder.itemQuantityText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            viewHolder.itemPriceText.paintFlags = viewHolder.itemPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            //recycled views may still carry the strike-through
            viewHolder.itemNameText.paintFlags = viewHolder.itemNameText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            viewHolder.itemQuantityText.paintFlags = viewHolder.itemQuantityText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            viewHolder.itemPriceText.paintFlags = viewHolder.itemPriceText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }

        //size objects
        val viewContext = viewHolder.itemView.context
        layoutFunctions.setMargins(viewContext, viewHolder.itemView,0,4,0,4)
        layoutFunctions.setViewHeight(viewHolder.itemNameText,32)
        viewHolder.itemNameText.text = item.viewModel.itemName

        layoutFunctions.setViewHeight(viewHolder.itemQuantityText,32)


        layoutFunctions.setViewWidth(viewContext ,viewHolder.itemQuantityText,38)
        layoutFunctions.setMargins(viewContext,viewHolder.itemQuantityText,0,0,4,0)

        layoutFunctions.setViewHeight(viewHolder.itemPriceText,32)
        layoutFunctions.setViewWidth(viewContext,viewHolder.itemPriceText,120)



        // A negative quantity marks a refund: the quantity uses the refunded string and the
        // price's sign is flipped before formatting, so 500 becomes -500 and -500 becomes 500.
        val itemPrice =
            if (item.viewModel.itemQuantity < 0) {
                viewHolder.itemQuantityText.text = viewHolder.itemView.resources.getString(
                    R.string.order_detail_refunded_numofitems,
                    item.viewModel.itemQuantity
                )
                layoutFunctions.presentPrice((item.viewModel.itemPrice * -1))
            } else {
                viewHolder.itemQuantityText.text =
                    viewHolder.itemView.resources.getString(
                        R.string.order_detail_numofitems,
                        item.viewModel.itemQuantity
                    )

                layoutFunctions.presentPrice(item.viewModel.itemPrice)
            }
        // The formatted price and the currency fill the total-price string together.
        viewHolder.itemPriceText.text =
            viewHolder.itemView.resources.getString(
                R.string.order_sum_total_price,
                itemPrice,
                item.viewModel.itemCurrency
            )

        layoutFunctions.setViewHeight(viewHolder.itemCommentText,24)
        // An empty comment hides the view with GONE so it takes no space; otherwise it is shown
        // wrapped in double quotes.
        if (item.viewModel.itemComment != "") {
            //Show the comment
            viewHolder.itemCommentText.visibility = View.VISIBLE
            viewHolder.itemCommentText.text = "\"" + item.viewModel.itemComment + "\""

        } else {
            viewHolder.itemCommentText.visibility = View.GONE

        }

        if(item.viewModel.itemHasOption == 0) {
            viewHolder.itemOptionsTable.visibility = View.GONE
        }else{

            viewHolder.itemOptionsTable.visibility = View.VISIBLE

            viewHolder.itemOptionsTable.apply {

                layoutManager = LinearLayoutManager(viewHolder.itemOptionsTable.context)
                adapter = OrderSummaryOptionsAdapter()

            }


            // The cast holds because the adapter was set just above; names and prices are passed
            // as two lists in the same order as itemOptions.
            with(viewHolder.itemOptionsTable.adapter as OrderSummaryOptionsAdapter) {
                updateItems(
                    item.viewModel.itemOptions.map { it.name },
                    item.viewModel.itemOptions.map { it.price },
                    item.viewModel.itemCurrency
                )
            }

        }




    }
}
