/*
 * Shows ready orders in a RecyclerView, or a single placeholder row when there are none.
 * updateItems swaps the list and redraws every row. getItemCount and getItemViewType both test
 * whether that list is empty, so an empty list yields one row of view type 1 and a non-empty list
 * yields one row of type 2 per order. A ready row shows the last four characters of its qrCode,
 * and tapping it passes the row position to the IReadyClickListener given at construction.
 */
package com.tortevik.skip.android.fragments.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.OrderInfoModel

// View types: 1 = no ready orders, 2 = ready order
class OrdersReadyAdapter(private val listener: IReadyClickListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only updateItems assigns this list.
     */
    private var readyOrders: List<OrderInfoModel> = emptyList()

    fun updateItems(items: List<OrderInfoModel>) {
        readyOrders = items
        // A full redraw is needed because the row count can switch between the one placeholder row
        // and one row per order.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType){
            1 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout._rv_item_order_status_empty, parent, false)
                return ViewHolderEmpty(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout._rv_item_order_status, parent, false)
                return ViewHolderReady(view, listener)
            }
        }
    }

    override fun getItemCount(): Int {
        // An empty list still reports one row so the placeholder can show: 0 orders gives 1 row,
        // and 3 orders give 3 rows.
        return if (readyOrders.map { it.qrCode }.isNullOrEmpty()) 1
        else readyOrders.map { it.qrCode }.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every position gets the same type, chosen only by whether the list is empty.
        return if (readyOrders.map { it.qrCode }.isNullOrEmpty()) {
            1
        } else {
            2
        }
    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder.itemViewType){
            1 -> {
                viewHolder as ViewHolderEmpty
                viewHolder.noOrdersText.text = viewHolder.itemView.resources
                        .getString(R.string.order_status_empty)
                        }
            2 -> {
                viewHolder as ViewHolderReady

                viewHolder.orderStatusBg
                        .setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.okColor))
                viewHolder.orderStatusImg.setImageResource(R.drawable.ic_check_black_24dp)
                // Only the last four characters of the qrCode go into the text. For example,
                // "ABCD1234" shows "1234", and a code shorter than four characters is shown whole.
                viewHolder.orderStatusTxt.text = viewHolder.itemView.resources
                        .getString(R.string.order_status_text, readyOrders.map { it.qrCode }[position].takeLast(4))

            }
        }
    }

    inner class ViewHolderReady(itemView: View, listener: IReadyClickListener) :
            RecyclerView.ViewHolder(itemView) {

        private val layoutFunctions = LayoutFunctions()


         var orderStatusBg: View = itemView.findViewById(R.id.order_status_bg)
         var orderStatusImg: ImageView = itemView.findViewById(R.id.order_status_image)
         var orderStatusTxt: TextView = itemView.findViewById(R.id.order_status_text)
         var orderDivider: View = itemView.findViewById(R.id.order_divider)

        init {
            // These sizes are set once, when the holder is created, rather than on each bind,
            // because every ready row uses the same sizes.
            layoutFunctions.setViewHeight(itemView, 68)
            layoutFunctions.setViewDimens(itemView.context, orderStatusImg, 28, 28)
            layoutFunctions.setMargins(itemView.context, orderStatusImg, 16, 0, 0, 0)
            layoutFunctions.setMargins(itemView.context, orderStatusTxt, 16, 0, 16, 0)
            layoutFunctions.setViewHeight(orderDivider, 3)


            itemView.setOnClickListener (object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // adapterPosition is read at click time, so it gives the row's current place.
                    // It is RecyclerView.NO_POSITION (-1) while that position is not known.
                    listener.onReadyItemClick(adapterPosition)
                }
            })


        }

    }

    /**
     * The placeholder row has no click listener, so tapping it reports nothing.
     */
    inner class ViewHolderEmpty (itemView: View) : RecyclerView.ViewHolder(itemView){
         var noOrdersText : TextView = itemView.findViewById(R.id.no_orders_text)
    }

    interface IReadyClickListener {
        fun onReadyItemClick(index: Int)
    }
}
