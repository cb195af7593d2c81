/*
 * Lists the options of one order entry, one line per option in the form "+name (price CURRENCY)".
 * It holds two lists, names and prices, that line up by index, together with a currency string.
 * All three are replaced at once by updateItems, which then redraws everything.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.LayoutFunctions

class OrderSummaryOptionsAdapter:RecyclerView.Adapter<OrderSummaryOptionsAdapter.ViewHolder>() {
    /**
     * The item count comes from this list, so optionPrice must be at least as long or binding goes
     * out of range.
     */
    private var optionName = listOf<String>()
    private var optionPrice = listOf<Int>()
    private var currency = ""
    private var layoutFunctions = LayoutFunctions()


    inner class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        // TEXTVIEWS
        var orderSumOptionItem = itemView.findViewById<TextView>(R.id.order_sum_option_item)
        init {
            layoutFunctions.setViewHeight(orderSumOptionItem,28)
            layoutFunctions.setMargins(itemView.context,orderSumOptionItem,8,0,8,0)
        }

    }

    /**
     * Replaces all data and triggers a full redraw; nothing is merged.
     */
    fun updateItems(optionName:List<String>,optionPrice:List<Int>,currency:String) {
        this.optionName = optionName
        this.optionPrice = optionPrice
        this.currency = currency
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = optionName.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rvView = LayoutInflater.from(parent.context).inflate(R.layout._rv_item_order_sum_options,parent,false)
        return ViewHolder(rvView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val presentedPrice = layoutFunctions.presentPrice(optionPrice[position])
        // The currency is upper-cased with the default locale each time a row is bound.
        val currencyUpper = currency.toUpperCase()
        holder.orderSumOptionItem.text = "+${optionName[position]} (${presentedPrice} $currencyUpper)"
    }

}
