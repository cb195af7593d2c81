/*
 * Builds the rows for one completed order's detail list and hands them to the view. The presenter
 * registers itself with the view when it is constructed. The view then calls
 * onDetailedHistoryInitiated with the index of the clicked order. That method reads the order from
 * the shared GlobalVars.myCompletedOrders list and turns each content line, then each refund line,
 * into a DetailedHistoryRepoItem. It passes the combined list to showDetailedHistory.
 */
package com.tortevik.skip.android.activities.order_history

import com.tortevik.skip.android.core.BasePresenter
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.RefundedOrderContentModel
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.item.DetailedHistoryRepoItem

class DetailedHistoryPresenter(private val view: DetailedHistoryContract.IView) : DetailedHistoryContract.IPresenter, BasePresenter() {


    init {
        // Registering here means the view holds this presenter as soon as it is created, before
        // any call to start or onDetailedHistoryInitiated.
        view.setPresenter(this)
    }

    /**
     * Does nothing; all loading happens in onDetailedHistoryInitiated.
     */
    override fun start() {

    }

    /**
     * clickedIndex must be a valid position in GlobalVars.myCompletedOrders; the empty check below
     * only guards the list as a whole.
     */
    override fun onDetailedHistoryInitiated(clickedIndex: Int){
        if(!GlobalVars.myCompletedOrders.isEmpty()) {

            // Rows are ordered with all content lines first, in their stored order, followed by
            // all refund lines.
            var items: MutableList<Item> = mutableListOf()

            for (index in 0 until GlobalVars.myCompletedOrders[clickedIndex].content.size) {

                // A non-empty modifiedItems overrides the original item count
                val qty = if (GlobalVars.myCompletedOrders[clickedIndex].content[index].modifiedItems.isEmpty()) {
                    GlobalVars.myCompletedOrders[clickedIndex].content[index].numOfItems
                } else {
                    // modifiedItems is text parsed to an integer; for example, numOfItems 3 with
                    // modifiedItems "2" gives qty 2.
                    GlobalVars.myCompletedOrders[clickedIndex].content[index].modifiedItems.toInt()
                }

                // Lines without options pass 0 for itemHasOptions and an empty option list, so the
                // view model never receives null options.
                if (GlobalVars.myCompletedOrders[clickedIndex].content[index].itemOptions != null) {
                    items.add(
                        DetailedHistoryRepoItem(
                            DetailedHistoryRepoItem.ViewModel(
                                GlobalVars.myCompletedOrders[clickedIndex].orderReady,
                                GlobalVars.myCompletedOrders[clickedIndex].content[index].itemId,
                                qty,
                                GlobalVars.myCompletedOrders[clickedIndex].content[index].itemPrice,
                                GlobalVars.myCompletedOrders[clickedIndex].currency,
                                GlobalVars.myCompletedOrders[clickedIndex].content[index].itemComment,
                                GlobalVars.myCompletedOrders[clickedIndex].content[index].itemHasOptions,
                                GlobalVars.myCompletedOrders[clickedIndex].content[index].itemOptions!!
                            )
                        )
                    )
                } else {
                    items.add(
                        DetailedHistoryRepoItem(
                            DetailedHistoryRepoItem.ViewModel(
                                GlobalVars.myCompletedOrders[clickedIndex].orderReady,
                                GlobalVars.myCompletedOrders[clickedIndex].content[index].itemId,
                                qty,
                                GlobalVars.myCompletedOrders[clickedIndex].content[index].itemPrice,
                                GlobalVars.myCompletedOrders[clickedIndex].currency,
                                GlobalVars.myCompletedOrders[clickedIndex].content[index].itemComment,
                                0,
                                listOf()
                            )
                        )
                    )
                }
            }


            // Refunded items are listed with a negative quantity
            if (!GlobalVars.myCompletedOrders[clickedIndex].refundContent.isNullOrEmpty()) {

                // The !! is backed by the isNullOrEmpty check above. A refund with numRefunded 1
                // becomes a row with quantity -1, priceRefunded as its price and an empty comment.
                for (index in 0 until GlobalVars.myCompletedOrders[clickedIndex].refundContent!!.size) {
                    items.add(
                        DetailedHistoryRepoItem(
                            DetailedHistoryRepoItem.ViewModel(
                                GlobalVars.myCompletedOrders[clickedIndex].orderReady,
                                GlobalVars.myCompletedOrders[clickedIndex].refundContent!![index].itemId,
                                -GlobalVars.myCompletedOrders[clickedIndex].refundContent!![index].numRefunded.toInt(),
                                GlobalVars.myCompletedOrders[clickedIndex].refundContent!![index].priceRefunded,
                                GlobalVars.myCompletedOrders[clickedIndex].currency,
                                "",
                                0,
                                listOf()
                            )
                        )
                    )
                }
            }

            // This is called even when the order has no content and no refunds, in which case the
            // view gets an empty list.
            view.showDetailedHistory(items)
        } else {
            // With no completed orders the view is not called, so whatever it last showed stays.
            println("no completed orders")
        }
    }


}
