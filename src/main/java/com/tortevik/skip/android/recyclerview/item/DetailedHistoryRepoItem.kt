/*
 * Holds one ordered item's data for the order-detail list and a ViewHolder that looks up its row's
 * views.
 */
package com.tortevik.skip.android.recyclerview.item

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.model.OptionsContentModel
import com.tortevik.skip.android.recyclerview.Item

class DetailedHistoryRepoItem(
    val viewModel:ViewModel
):Item{

    /**
     * An orderReady equal to cancelAck and a negative itemQuantity change how the delegate draws
     * the row; an itemHasOption of 0 hides the options.
     */
    data class ViewModel(

        val orderReady:String,
        val itemName: String,
        val itemQuantity: Int,
        val itemPrice: Int,
        val itemCurrency:String,
        val itemComment:String,
        val itemHasOption:Int,
        val itemOptions:List<OptionsContentModel>

    )

    /**
     * Each view is found once when the holder is built and then reused across binds.
     */
    class ViewHolder(
        itemView: View
    ):RecyclerView.ViewHolder(itemView){

        var itemNameText:TextView = itemView.findViewById(R.id.order_details_item_name)
        var itemQuantityText:TextView = itemView.findViewById(R.id.order_details_item_quant)
        var itemPriceText:TextView = itemView.findViewById(R.id.order_details_item_price)

        var itemOptionsTable:RecyclerView = itemView.findViewById(R.id.order_details_item_options)

        var itemCommentText:TextView = itemView.findViewById(R.id.order_details_item_comment)

    }

}
