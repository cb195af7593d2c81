/*
 * Shows a summary of the current order as one row per entry in GlobalVars.newOrderDense, with the
 * entry's name, unit price, quantity stepper, line total, optional comment and a nested list of
 * options. Each row reads its data straight from that shared global list by position. A stepper
 * click first redraws the row's quantity and total from the global quantity plus or minus one, and
 * then reports the row position to IClickListener. The adapter never writes to the list itself.
 * The nested options are drawn by OrderSummaryOptionsAdapter, which is filled during binding.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.annotation.SuppressLint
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

class OrderSummaryAdapter(private val listener: IClickListener):RecyclerView.Adapter<OrderSummaryAdapter.ViewHolderOrderSum>() {
    /**
     * Both callbacks receive the row's adapter position and run only after the row already shows
     * the new quantity and total.
     */
    interface IClickListener{
        fun orderSumPlusClicked(tablePosition:Int)
        fun orderSumMinusClicked(tablePosition: Int)
    }

    /**
     * Shared by the outer adapter and every view holder, since the holder is an inner class.
     */
    private val layoutFunctions = LayoutFunctions()

    /**
     * Sizes, margins and click listeners are applied once, when the holder is created, so recycled
     * rows keep them without redoing the work in onBindViewHolder.
     */
    inner class ViewHolderOrderSum(itemView:View,private val orderSumListener: IClickListener):RecyclerView.ViewHolder(itemView), View.OnClickListener {
        // LAYOUTS
        private val orderSumContainer = itemView.findViewById<RelativeLayout>(R.id.order_sum_item_container)
        // TEXTVIEWS
        var orderSumItemName:TextView = itemView.findViewById(R.id.order_sum_item_name)
        var orderSumItemPrice:TextView = itemView.findViewById(R.id.order_sum_item_price)
        var orderSumItemTotal:TextView = itemView.findViewById(R.id.order_sum_item_total)
        val stepperValue:TextView = itemView.findViewById(R.id.order_sum_item_stepper_value)

        // VIEW
        private val orderSumRepoDivider:View = itemView.findViewById(R.id.order_sum_item_divider_bottom)

        // COMPOUND VIEW
        var itemOptionsTable = itemView.findViewById<RecyclerView>(R.id.order_sum_options_table)
        var itemComment = itemView.findViewById<TextView>(R.id.order_sum_item_comment)

        // This is a working copy only; each click reloads it from the global list, so a recycled
        // holder never carries a count from another row.
        private var stepperInt = 0
        // STEPPER BUTTONS
        private val stepperMinus:ImageButton =itemView.findViewById(R.id.order_sum_item_stepper_minus)
        private val stepperPlus:ImageButton = itemView.findViewById(R.id.order_sum_item_stepper_plus)

        init {
            layoutFunctions.setViewHeight(orderSumContainer,57)
            // ITEM NAME
            layoutFunctions.setViewHeight(orderSumItemName, 30)
            layoutFunctions.setMargins(itemView.context,orderSumItemName, 8,0,0,0)

            // ITEM PRICE
            layoutFunctions.setViewHeight(orderSumItemPrice, 27)
            layoutFunctions.setMargins(itemView.context,orderSumItemPrice, 8,0,0,0)

            // STEPPERS
            layoutFunctions.setViewWidth(itemView.context,stepperMinus,32)
            layoutFunctions.setTranslationX(itemView.context,stepperMinus,16)
            layoutFunctions.setPadding(itemView.context, stepperMinus, 8,8,8,8)

            layoutFunctions.setViewWidth(itemView.context,stepperValue,32)
            layoutFunctions.setTranslationX(itemView.context,stepperValue,8)

            layoutFunctions.setViewWidth(itemView.context,stepperPlus,32)
            layoutFunctions.setPadding(itemView.context,stepperPlus,6,6,6,6)

            // DIVIDER
            layoutFunctions.setViewHeight(orderSumRepoDivider,3)

            // ITEM TOTAL PRICE
            layoutFunctions.setViewWidth(itemView.context ,orderSumItemTotal, 100)
            layoutFunctions.setViewHeight(orderSumItemTotal,24)
            layoutFunctions.setMargins(itemView.context ,orderSumItemTotal, 0 , 0 ,0 , 8)

            // COMMENT
            layoutFunctions.setViewHeight(itemComment,48)
            layoutFunctions.setMargins(itemView.context,itemComment, 8,0,8,0)

            // CLICK LISTENERS
            stepperMinus.setOnClickListener(this)
            stepperPlus.setOnClickListener(this)
        }

        // One holder is the click listener for both stepper buttons, and the button is told apart
        // by view id.
        override fun onClick(v: View?) {
            stepperInt = GlobalVars.newOrderDense[adapterPosition].quants
            when(v?.id){
                R.id.order_sum_item_stepper_plus ->{
                    stepperInt++
                    updateVisibleData(stepperInt)
                    // The listener is called after the local redraw, so it sees the position but
                    // not the new count, which it has to work out for itself.
                    orderSumListener.orderSumPlusClicked(adapterPosition)
                }
                R.id.order_sum_item_stepper_minus ->{
                    // Minus stops at zero: with a quantity of 0 the row still shows 0, and the
                    // minus callback is still fired.
                    if (stepperInt>0){
                        stepperInt--
                    } else {
                        stepperInt = 0
                    }
                    updateVisibleData(stepperInt)

                    orderSumListener.orderSumMinusClicked(adapterPosition)
                }
            }
        }

        // Redraws the quantity and the line total for a given count without touching the global
        // list, using the same formula as onBindViewHolder.
        @SuppressLint("StringFormatMatches")
        private fun updateVisibleData(stepper:Int){
            // NUMBER OF QUANTITY
            stepperValue.text = stepper.toString()

            // PRICE
            var presentedPriceKop = GlobalVars.newOrderDense[adapterPosition].prices * stepper
            // Option prices are added only when hasOptions is 1, each multiplied by the count: a
            // price of 250 with options of 50 and 30 and a count of 2 gives 500 + 100 + 60 = 660
            // before formatting.
            if (GlobalVars.newOrderDense[adapterPosition].hasOptions == 1){
                for (i in GlobalVars.newOrderDense[adapterPosition].options.indices){
                    presentedPriceKop += (GlobalVars.newOrderDense[adapterPosition].options[i].price * stepper)
                }
            }
            val presentedPrice = layoutFunctions.presentPrice(presentedPriceKop)
            orderSumItemTotal.text = itemView.resources.getString(R.string.order_sum_total_price,presentedPrice,GlobalVars.selectedCurrency)
        }

    }

    /**
     * The row count follows the global list, so whoever changes that list must notify this
     * adapter.
     */
    override fun getItemCount(): Int = GlobalVars.newOrderDense.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderOrderSum {
        // attachToRoot is false because RecyclerView attaches item views itself.
        val rvView = LayoutInflater.from(parent.context).inflate(R.layout._rv_item_order_sum_repo,parent,false)
        return ViewHolderOrderSum(rvView,listener)
    }

    @SuppressLint("SetTextI18n", "StringFormatMatches")
    override fun onBindViewHolder(holder: ViewHolderOrderSum, position: Int) {
        holder.orderSumItemName.text = GlobalVars.newOrderDense[position].items
        val presentedPrice = layoutFunctions.presentPrice(GlobalVars.newOrderDense[position].prices)

        // This label shows the unit price alone, without options, while the total below includes
        // them.
        holder.orderSumItemPrice.text = holder.itemView.resources.getString(R.string.order_sum_total_price_parenthesis,presentedPrice, GlobalVars.selectedCurrency)
        holder.stepperValue.text = GlobalVars.newOrderDense[position].quants.toString()

        // This is the same total rule as updateVisibleData, but it uses the stored quantity
        // instead of a stepper count.
        var presentedPriceKop = GlobalVars.newOrderDense[position].quants * GlobalVars.newOrderDense[position].prices
        if (GlobalVars.newOrderDense[position].hasOptions == 1 ) {
            for (i in GlobalVars.newOrderDense[position].options.indices){
                presentedPriceKop += (GlobalVars.newOrderDense[position].options[i].price * GlobalVars.newOrderDense[position].quants)
            }
        }
        val presentedTotalPrice = layoutFunctions.presentPrice(presentedPriceKop)
        holder.orderSumItemTotal.text = holder.itemView.resources.getString(R.string.order_sum_total_price,presentedTotalPrice,GlobalVars.selectedCurrency)

        // COMMENT
        if (GlobalVars.newOrderDense[position].comments.isEmpty()){
            // Both branches set visibility explicitly so a recycled row does not keep the previous
            // row's comment.
            holder.itemComment.visibility = View.GONE
        } else {
            holder.itemComment.visibility = View.VISIBLE
            // The raw string puts literal double quotes around the comment text.
            holder.itemComment.text = """"${GlobalVars.newOrderDense[position].comments}""""
        }

        // OPTIONS
        if (GlobalVars.newOrderDense[position].options.isEmpty()){
            // The options table is shown whenever the options list is non-empty, even if
            // hasOptions is not 1, which means the total may leave those options out.
            holder.itemOptionsTable.visibility = View.GONE
        } else {
            holder.itemOptionsTable.visibility = View.VISIBLE
            holder.itemOptionsTable.layoutManager = LinearLayoutManager(holder.itemOptionsTable.context)
            // A fresh layout manager and nested adapter are created on every bind rather than
            // reused.
            holder.itemOptionsTable.adapter = OrderSummaryOptionsAdapter()
            val adapter = holder.itemOptionsTable.adapter as OrderSummaryOptionsAdapter

            // Names and prices are passed as two parallel lists that line up by index.
            val optionNamesList = GlobalVars.newOrderDense[position].options.map { it.name  }
            val optionPricesList = GlobalVars.newOrderDense[position].options.map { it.price }
            adapter.updateItems(optionNamesList,optionPricesList, GlobalVars.selectedCurrency)
        }

    }
}
