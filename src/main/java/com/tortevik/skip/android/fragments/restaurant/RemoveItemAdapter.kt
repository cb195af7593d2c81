/*
 * Shows, in a RecyclerView, the entries of the current order that share one item name, and hands a
 * tapped entry to a listener so it can be removed. updateTable fills the adapter's list from
 * GlobalVars.newOrderDense and redraws it. Each row shows name, price, quantity, an optional
 * comment and an optional nested list of options. The trash button of a row passes that row's
 * NewOrderModel to IRemoveItemListener.onItemRemoveClick.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.NewOrderModel

class RemoveItemAdapter(private val listener: IRemoveItemListener) :
    RecyclerView.Adapter<RemoveItemAdapter.ViewHolder>() {
    /**
     * Holds the same NewOrderModel objects found in GlobalVars.newOrderDense, not copies, so the
     * listener gets the instance held in the global order.
     */
    private var orderItems: MutableList<NewOrderModel> = mutableListOf()
    private val layoutFunctions = LayoutFunctions()

    interface IRemoveItemListener {
        fun onItemRemoveClick(removeOrderItem: NewOrderModel)
    }

    // Adds every entry of the current order whose item name matches
    fun updateTable(itemName: String) {
        // Matching is exact String equality, and matches keep their order in newOrderDense.
        GlobalVars.newOrderDense.indices.forEach { index ->
            if (GlobalVars.newOrderDense[index].items == itemName) {
                orderItems.add(GlobalVars.newOrderDense[index])
            }
        }

        // Redraws every row, since any number of rows may have been added.
        notifyDataSetChanged()
    }


    override fun getItemCount() = orderItems.size

    /**
     * Declared inner so that view setup and the click handler can reach the adapter's
     * layoutFunctions and orderItems.
     */
    inner class ViewHolder(itemView: View, listener: IRemoveItemListener) :
        RecyclerView.ViewHolder(itemView) {

        private val removeItemContainer: RelativeLayout = itemView.findViewById(R.id.remove_item_container)
        var removeItemName: TextView = itemView.findViewById(R.id.remove_item_name)
        var removeItemPrice: TextView = itemView.findViewById(R.id.remove_item_price)
        var removeItemQuant: TextView = itemView.findViewById(R.id.remove_item_quant)
        private val removeItemTrash: ImageButton = itemView.findViewById(R.id.remove_item_trash)
        var removeItemOptionsTable: RecyclerView = itemView.findViewById(R.id.remove_item_options_table)
        var removeItemComment: TextView = itemView.findViewById(R.id.remove_item_comment)
        private val removeItemDivider: View = itemView.findViewById(R.id.remove_item_divider_bottom)

        /**
         * Sizes and spacing are applied once when a holder is created, not on each bind, so
         * rebinding leaves them unchanged.
         */
        init {
            layoutFunctions.setViewHeight(removeItemContainer, 57)

            layoutFunctions.setViewHeight(removeItemName, 30)
            layoutFunctions.setMargins(itemView.context, removeItemName, 8, 0, 0, 0)


            layoutFunctions.setViewHeight(removeItemPrice, 27)
            layoutFunctions.setMargins(itemView.context, removeItemPrice, 8, 0, 0, 0)

            layoutFunctions.setViewWidth(itemView.context, removeItemQuant, 40)
            layoutFunctions.setViewHeight(removeItemQuant, 57)


            layoutFunctions.setViewWidth(itemView.context, removeItemTrash, 57)

            layoutFunctions.setPadding(itemView.context, removeItemTrash, 16, 16, 16, 16)


            layoutFunctions.setViewHeight(removeItemComment, 48)
            layoutFunctions.setMargins(itemView.context, removeItemComment, 8, 0, 8, 0)

            layoutFunctions.setViewHeight(removeItemDivider, 3)




            removeItemTrash.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // adapterPosition is read at click time, so the entry matches the row's
                    // current position rather than the one it was first bound to.
                    listener.onItemRemoveClick(orderItems[adapterPosition])
                }
            })
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout._rv_item_remove_item, parent, false)
        return ViewHolder(itemView, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.removeItemName.text = orderItems[position].items
        val presentPrice = layoutFunctions.presentPrice(orderItems[position].prices)
        holder.removeItemPrice.text =  holder.itemView.resources.getString(R.string.order_sum_total_price, presentPrice, GlobalVars.selectedCurrency)
        // A quants of 3 shows as "x3".
        holder.removeItemQuant.text = "x" + orderItems[position].quants


        // Visibility is set in both branches because holders are recycled, so a comment shown for
        // an earlier entry would otherwise stay visible.
        if (orderItems[position].comments.isEmpty()) holder.removeItemComment.visibility = View.GONE
        else {
            holder.removeItemComment.visibility = View.VISIBLE
            // A comment such as Extra cheese is shown inside double quotes.
            holder.removeItemComment.text = "\"" + orderItems[position].comments + "\""
        }


        if (orderItems[position].options.isEmpty()) holder.removeItemOptionsTable.visibility = View.GONE
        else {
            holder.removeItemOptionsTable.visibility = View.VISIBLE
            // A fresh layout manager and adapter are attached on each bind. Option names and
            // prices go to updateItems as two lists in the same order, so index i of each list
            // describes the same option.
            holder.removeItemOptionsTable.layoutManager = LinearLayoutManager(holder.removeItemOptionsTable.context)
            holder.removeItemOptionsTable.adapter = OrderSummaryOptionsAdapter()
            (holder.removeItemOptionsTable.adapter as OrderSummaryOptionsAdapter).updateItems(
                orderItems[position].options.map {it.name},
                orderItems[position].options.map { it.price },
                GlobalVars.selectedCurrency
            )
        }

    }

}
