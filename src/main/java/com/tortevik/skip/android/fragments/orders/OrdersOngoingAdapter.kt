/*
 * Shows ongoing orders as status rows whose coloured bar width, colour and icon depend on each
 * order's orderReady string. The owner passes a new list through updateItems, which redraws
 * everything. Each bind sizes the bar from the screenWidth given at construction and labels the
 * row with the last four qrCode characters. Fixed row sizes and the click listener are set once
 * per holder, and taps report the adapter position.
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

/**
 * screenWidth is written straight into LayoutParams.width, so it must be in pixels.
 */
class OrdersOngoingAdapter(
    private val listener: IOngoingClickListener,
    private val screenWidth: Int
) :
    RecyclerView.Adapter<OrdersOngoingAdapter.ViewHolder>() {

    private var ongoingOrders: List<OrderInfoModel> = listOf()

    fun updateItems(items: List<OrderInfoModel>) {
        ongoingOrders = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = ongoingOrders.map { it.qrCode }.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout._rv_item_order_status, parent, false)
        return ViewHolder(v, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The same params object is edited and then reassigned below; reassigning through the
        // layoutParams setter requests a new layout so the width change takes effect.
        holder.orderStatusBg.layoutParams.also {
            // Only "preparing", "modified" and "not_ready" are handled. For any other value, a
            // recycled holder keeps the width, colour and icon from its previous bind.
            when (ongoingOrders.map { it.orderReady }[position]) {
                "preparing" -> {
                    // Multiplication happens before the integer division, so for screenWidth 1080
                    // the result is 2160 / 3 = 720 pixels.
                    it.width = screenWidth * 2 / 3
                    holder.orderStatusBg.setBackgroundColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_palette_yellow_base
                        )
                    )
                    holder.orderStatusImg.visibility = View.GONE
                }
                "modified" -> {
                    // Integer division truncates, so 1080 gives 360 and 1000 gives 333.
                    it.width = screenWidth / 3
                    holder.orderStatusBg.setBackgroundColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.nokColor
                        )
                    )
                    // This is the only branch that shows the image. The other branches hide it so
                    // that a recycled row does not keep the error icon.
                    holder.orderStatusImg.visibility = View.VISIBLE
                    holder.orderStatusImg.setImageResource(R.drawable.ic_error_outline_black_24dp)
                }
                "not_ready" -> {
                    it.width = screenWidth / 3
                    holder.orderStatusBg.setBackgroundColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_palette_yellow_base
                        )
                    )
                    holder.orderStatusImg.visibility = View.GONE
                }
            }
            holder.orderStatusBg.layoutParams = it
        }
        // If qrCode is "XY98765", the label gets "8765".
        holder.orderStatusTxt.text = holder.itemView.resources.getString(
            R.string.order_status_text,
            ongoingOrders.map { it.qrCode }[position].takeLast(4)
        )
    }

    inner class ViewHolder(itemView: View, listener: IOngoingClickListener) :
        RecyclerView.ViewHolder(itemView) {

        var orderStatusBg: View = itemView.findViewById(R.id.order_status_bg)
        var orderStatusImg: ImageView = itemView.findViewById(R.id.order_status_image)
        var orderStatusTxt: TextView = itemView.findViewById(R.id.order_status_text)
        var orderDivider: View = itemView.findViewById(R.id.order_divider)

        private val layoutFunctions = LayoutFunctions()

        /**
         * Sizes are applied once at holder creation and are not touched in onBindViewHolder, so
         * only the status bar changes per row.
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
                    // The listener can receive -1 (NO_POSITION) if the row is tapped while its
                    // item is being removed or rebound.
                    listener.onOngoingItemClick(adapterPosition)
                }
            })
        }
    }

    interface IOngoingClickListener {
        fun onOngoingItemClick(index: Int)
    }
}
