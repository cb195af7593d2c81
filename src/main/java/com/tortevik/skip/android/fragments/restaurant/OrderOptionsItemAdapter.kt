/*
 * Shows the items of one menu-option group as checkable rows and writes each choice straight into
 * the shared GlobalVars.myMenuOptions list. updateItems picks the group and its item list,
 * onBindViewHolder draws each row from that list, and each holder's checkbox click either toggles
 * the item or makes it the only chosen one in the global group, then tells the listener.
 * updateItems must run before any row can appear, since the item list starts empty.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.MenuOptionsModel
import com.tortevik.skip.android.model.OptionItemsModel

class OrderOptionsItemAdapter(private val listener: IOptionsCheckBoxListener) : RecyclerView.Adapter<OrderOptionsItemAdapter.ViewHolder>()  {

    interface IOptionsCheckBoxListener {
        fun optionIsChecked()
    }

    /**
     * Empty until updateItems runs, so getItemCount is 0 and no click can read indexOption while
     * it is still -1.
     */
    private var options = ArrayList<OptionItemsModel>()
    private var indexOption = -1
    private var layoutFunctions = LayoutFunctions()

    fun updateItems(menuOption: MenuOptionsModel) {
        // menuOption must be in GlobalVars.myMenuOptions, matched by equals; if it is not, indexOf
        // gives -1 and the next line throws.
        indexOption = GlobalVars.myMenuOptions.indexOf(menuOption)
        options = GlobalVars.myMenuOptions[indexOption].options
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View, listener: IOptionsCheckBoxListener) : RecyclerView.ViewHolder(itemView) {

        var orderOptionsItemName: TextView
        var orderOptionsItemPrice: TextView
        var orderOptionsCheckbox: CheckBox
        var orderOptionsOutOfStock: TextView

        init {

            orderOptionsItemName = itemView.findViewById(R.id.order_options_item_name)
            orderOptionsItemPrice = itemView.findViewById(R.id.order_options_item_price)
            orderOptionsCheckbox = itemView.findViewById(R.id.order_options_item_checkbox)
            orderOptionsOutOfStock = itemView.findViewById(R.id.order_options_outofstock)

            // Row and child sizes are set once per holder here, not on every bind.
            layoutFunctions.setViewHeight(itemView, 64)

            layoutFunctions.setMargins(itemView.context, orderOptionsItemName, 12, 0, 0, 0)

            layoutFunctions.setViewWidth(itemView.context, orderOptionsItemPrice, 90)
            layoutFunctions.setMargins(itemView.context, orderOptionsItemPrice, 0, 0, 12, 0)

            layoutFunctions.setViewWidth(itemView.context, orderOptionsOutOfStock, 120)
            layoutFunctions.setMargins(itemView.context, orderOptionsOutOfStock, 0, 0, 12, 0)

            layoutFunctions.setViewWidth(itemView.context, orderOptionsCheckbox, 40)

            orderOptionsCheckbox.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                    // The bound row's option is looked up again in the global group by equality,
                    // so if two options are equal, the first one is the one changed.
                    val index = GlobalVars.myMenuOptions[indexOption].options.indexOf(options[adapterPosition])

                    // canChooseSeveral equal to 1 means a multi-choice group, where the click only
                    // flips this item; any other value takes the single-choice branch.
                    if (GlobalVars.myMenuOptions[indexOption].canChooseSeveral == 1) {
                        GlobalVars.myMenuOptions[indexOption].options[index].isChosen = !GlobalVars.myMenuOptions[indexOption].options[index].isChosen
                        orderOptionsCheckbox.isChecked = GlobalVars.myMenuOptions[indexOption].options[index].isChosen
                    }
                    else {
                        // Single choice: only the clicked option stays chosen and the group collapses
                        val size = GlobalVars.myMenuOptions[indexOption].options.size
                        for (jj in 0 until size) {
                            GlobalVars.myMenuOptions[indexOption].options[jj].isChosen = jj == index
                            // Only this row's checkbox is updated here; other visible rows keep
                            // their old check mark until they are bound again.
                            orderOptionsCheckbox.isChecked = GlobalVars.myMenuOptions[indexOption].options[index].isChosen
                            GlobalVars.myMenuOptions[indexOption].isExpanded = false
                        }

                    }

                    // Called after either branch, so the owner can react to the changed global
                    // state, such as the collapsed group.
                    listener.optionIsChecked()

                }
            })

        }
    }

    override fun getItemCount(): Int {
        return options.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout._rv_item_order_options_item, parent, false)
        return ViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.orderOptionsItemName.text = options[position].name

        // availability 1 means in stock; any other value hides the price and checkbox and shows
        // the out-of-stock label instead.
        if (options[position].availability == 1) {
            holder.orderOptionsItemPrice.visibility = View.VISIBLE
            holder.orderOptionsCheckbox.visibility = View.VISIBLE
            holder.orderOptionsOutOfStock.visibility = View.INVISIBLE

            val optionPrice = layoutFunctions.presentPrice(options[position].price)
            // For example, if presentPrice returns "12.50" and selectedCurrency is "EUR", the row
            // shows "12.50 EUR".
            holder.orderOptionsItemPrice.text = "$optionPrice ${GlobalVars.selectedCurrency}"

            // The checkbox is reset from the model on every bind because recycled holders keep the
            // previous row's check state.
            holder.orderOptionsCheckbox.isChecked = options[position].isChosen
        }
        else {
            // GONE, unlike the INVISIBLE label in the other branch, also frees the space of the
            // price and checkbox; their old text and check state remain but are not seen.
            holder.orderOptionsItemPrice.visibility = View.GONE
            holder.orderOptionsCheckbox.visibility = View.GONE
            holder.orderOptionsOutOfStock.visibility = View.VISIBLE

        }

    }
}
