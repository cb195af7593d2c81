/*
 * Shows cancelled orders as uniform status rows that all share the same colour and hide the status
 * image. The owner hands a fresh list to updateItems, which redraws every row. Each row shows the
 * last four characters of the order's qrCode, formatted through a string resource. Fixed sizes and
 * margins are set once per holder, and taps report the holder's adapter position to the listener.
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

class OrdersCancelledAdapter(private val listener: ICancelledClickListener) :
    RecyclerView.Adapter<OrdersCancelledAdapter.ViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until updateItems is first called.
     */
    private var cancelledOrders: List<OrderInfoModel> = listOf()

    /**
     * Keeps the caller's list by reference rather than copying it, and notifyDataSetChanged
     * rebinds every visible row; changes made to that list later only show after another call.
     */
    fun updateItems(items: List<OrderInfoModel>) {
        cancelledOrders = items
        notifyDataSetChanged()
    }

    /**
     * Mapping keeps one entry per order, so the count is simply the number of orders.
     */
    override fun getItemCount() = cancelledOrders.map { it.qrCode }.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout._rv_item_order_status, parent, false)
        return ViewHolder(v, listener)
    }

    /**
     * Every position is bound the same way, so there is no per-status branching. takeLast(4) on a
     * qrCode such as "ABC123456" gives "3456", and a code shorter than four characters is shown
     * whole.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.orderStatusBg.setBackgroundColor(
            ContextCompat.getColor(
                holder.itemView.context,
                R.color.nokColor
            )
        )
        holder.orderStatusImg.visibility = View.GONE
        holder.orderStatusTxt.text = holder.itemView.resources.getString(
            R.string.order_status_text,
            cancelledOrders.map { it.qrCode }[position].takeLast(4)
        )
    }

    inner class ViewHolder(itemView: View, listener: ICancelledClickListener) :
        RecyclerView.ViewHolder(itemView) {

        var orderStatusBg: View = itemView.findViewById(R.id.order_status_bg)
        var orderStatusImg: ImageView = itemView.findViewById(R.id.order_status_image)
        var orderStatusTxt: TextView = itemView.findViewById(R.id.order_status_text)
        var orderDivider: View = itemView.findViewById(R.id.order_divider)

        private val layoutFunctions = LayoutFunctions()

        /**
         * Runs once per created holder, not per bind, so recycled rows keep these sizes without
         * being reset.
         */
        init {
            layoutFunctions.setViewHeight(itemView, 68)

            layoutFunctions.setViewDimens(
                itemView.context,
                orderStatusImg,
                28,
                28
            )
            layoutFunctions.setMargins(
                itemView.context,
                orderStatusImg,
                16,
                0,
                0,
                0
            )
            layoutFunctions.setMargins(
                itemView.context,
                orderStatusTxt,
                16,
                0,
                16,
                0
            )

            layoutFunctions.setViewHeight(orderDivider, 3)

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder is not
                    // currently tied to an item, for example while an update is pending.
                    listener.onCancelledItemClick(adapterPosition)
                }
            })
        }
    }

    interface ICancelledClickListener {
        fun onCancelledItemClick(index: Int)
    }
}
