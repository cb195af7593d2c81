package com.tortevik.skip.android.fragments.restaurant

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate

class RestaurantFragment : Fragment(), RestaurantContract.IView, RestMenuAdapter.ITypeClickListener,
        RestMenuSubTypeAdapter.ISubtypeClickListener, RestMenuItemAdapter.IItemClickListener,
        OrderSummaryAdapter.IClickListener, ChangeCardAdapter.IChangeCardListener,
        SkipAPI.IMyOrdersListener, ServeRepoDelegate.IClickListener, StationsRepoDelegate.IClickListener,
        PreOrderAdapter.IPreOrderClickListener, SkipAPI.IGetStationsListener,
        OrderOptionsItemAdapter.IOptionsCheckBoxListener, RemoveItemAdapter.IRemoveItemListener,
        ItemCommentTableAdapter.IAddCommentListener, TableNumberView.ITableNumberClickListener {

    private lateinit var topView: View
    private lateinit var menuTable: RecyclerView
    private lateinit var stationBtn: RelativeLayout
    private lateinit var stationContainer: RelativeLayout
    private lateinit var serveBtn: RelativeLayout
    private lateinit var serveContainer: RelativeLayout
    private lateinit var preOrderBtn: RelativeLayout
    private lateinit var preOrderContainer: RelativeLayout
    private lateinit var orderSummaryView: OrderSummaryView
    private lateinit var totalNumOfItems: TextView
    private var totalOrderQuant = 0
    var totalOrderPrice = 0
    private var isOrderSummaryOpen = false
    private var isOrderBasketBtnUp = false
    private val layoutFunctions = LayoutFunctions()

    /**
     * Scrolls the menu table so an item that is partly below the usable screen area is brought up
     * to the top of the table.
     */
    private fun scrollRvIfNeeded(itemMinY: Int, itemHeight: Int) {
        //if part of the item is not visible
        //need to know available screen height
        var screenHeightAvailable: Int = if (isOrderBasketBtnUp) {
            (GlobalVars.statusBarHeight + GlobalVars.actualScreenHeight - (GlobalVars.bottomNavViewHeight * 2)).toInt()
        } else {
            (GlobalVars.statusBarHeight + GlobalVars.actualScreenHeight - GlobalVars.bottomNavViewHeight).toInt()
        }

        // Each visible container adds its layout height to the usable area before the overflow
        // test.
        if (preOrderContainer.visibility == View.VISIBLE) screenHeightAvailable += preOrderContainer.layoutParams.height
        if (serveContainer.visibility == View.VISIBLE) screenHeightAvailable += serveContainer.layoutParams.height
        if (stationContainer.visibility == View.VISIBLE) screenHeightAvailable += stationContainer.layoutParams.height

        // Screen Y where the menu table starts: status bar plus the bottom of the top view and of
        // each visible button row.
        var menuTableOffset: Float = if(preOrderContainer.visibility == View.VISIBLE) {
            GlobalVars.statusBarHeight + topView.bottom + preOrderBtn.bottom
        } else {
            GlobalVars.statusBarHeight + topView.bottom
        }
        if (serveContainer.visibility == View.VISIBLE) menuTableOffset += serveBtn.bottom.toFloat()
        if (stationContainer.visibility == View.VISIBLE) menuTableOffset += stationBtn.bottom.toFloat()

        //if a portion of the item is hidden scroll menuTable, if equal passes, if one pixel over it scrolls
        val hiddenPixels = if(itemMinY + itemHeight > screenHeightAvailable) {
            // Scrolls by the item's distance from the table's top, so the item ends up at the top
            // of the table rather than just inside the bottom edge.
            itemMinY - menuTableOffset.toInt()
        } else {
            0
        }
        menuTable.smoothScrollBy(0, hiddenPixels, DecelerateInterpolator())
    }

    override fun onItemCommentExpanded(itemMaxY: Int) {
        // Redrawn first so the expanded layout is in place before the scroll.
        redrawMenuTable()
        val screenHeightAvailable: Int = if(isOrderBasketBtnUp) {
            (GlobalVars.statusBarHeight + GlobalVars.actualScreenHeight - (GlobalVars.bottomNavViewHeight * 2)).toInt()
        } else {
            (GlobalVars.statusBarHeight + GlobalVars.actualScreenHeight - GlobalVars.bottomNavViewHeight).toInt()
        }

        //if a portion of the item is hidden scroll menuTable, if equal passes, if one pixel over it scrolls
        val hiddenPixels = if (itemMaxY > screenHeightAvailable) {
            // Only the overflow is scrolled, e.g. itemMaxY 740 with 712 available scrolls by 28.
            itemMaxY - screenHeightAvailable
        } else {
            0
        }
        menuTable.smoothScrollBy(0, hiddenPixels, DecelerateInterpolator())
    }

    override fun orderSumMinusClicked(tablePosition: Int) {
        // The order line is decremented before the menu loop, but it is removed only after the
        // loop, because the loop still reads its name and comment through tablePosition.
        GlobalVars.newOrderDense[tablePosition].quants--
        val itemName : String = GlobalVars.newOrderDense[tablePosition].copy().items
        for(subType in GlobalVars.myMenu.subtypes) {
            for (item in subType.items) {
                for(x in item.name.indices) {
                    if(item.name[x] == itemName) {
                        //if menuItem has a match
                        for (y in item.itemComment[x].indices) {
                            // Comments are matched by string equality, and the break removes just
                            // the first matching entry for that name.
                            if (item.itemComment[x][y] == GlobalVars.newOrderDense[tablePosition].comments) {
                                //where newOrder comment matches menu option comment
                                //remove it
                                item.itemComment[x].removeAt(y)
                                item.commentAdded[x].removeAt(y)
                                item.quantity[x]--

                                //if quantity items goes to 0 collapse the expanded layout
                                if(item.quantity[x] == 0) {
                                    // Collapses the comment layout once no units of this item
                                    // remain.
                                    item.itemCommentExpanded[x] = false
                                }
                                break
                            }
                        }
                    }
                }
            }
        }
        if(GlobalVars.newOrderDense[tablePosition].quants ==0) {
            // An order line whose count reaches zero is dropped from the list.
            GlobalVars.newOrderDense.removeAt(tablePosition)
            updateNewOrder()
            updateOrderItemData()
            if(GlobalVars.newOrderDense.isEmpty()) {
                // With no order lines left, the summary view is closed instead of showing an empty
                // table.
                closeView(orderSummaryView)
                isOrderSummaryOpen = false
            } else {
                // Clearing the adapter before setting a new one makes the table rebuild every row
                // from the shortened list.
                orderSummaryView.orderSumTable.adapter = null
                orderSummaryView.orderSumTable.adapter = OrderSummaryAdapter(this).apply { notifyDataSetChanged() }
            }
        } else {
            updateNewOrder()
            updateOrderItemData()
        }
        //update bottom order summary
        totalNumOfItems.text = totalOrderQuant.toString()
        // These labels are set after the update calls, so they show whatever totals those calls
        // leave.
        orderSummaryView.orderSumNumOfItems.text = resources.getString(R.string.order_sum_numOfItems, totalOrderQuant)
        val presentPrice = layoutFunctions.presentPrice(totalOrderPrice)
        orderSummaryView.orderSumTotalPrice.text = resources.getString(R.string.order_sum_total_price, presentPrice, GlobalVars.selectedCurrency)
    }

    override fun orderSumPlusClicked(tablePosition: Int) {
        GlobalVars.newOrderDense[tablePosition].quants++

        val existingComment : String = GlobalVars.newOrderDense[tablePosition].copy().comments
        val itemName : String = GlobalVars.newOrderDense[tablePosition].copy().items
        for(subType in GlobalVars.myMenu.subtypes) {
            for (item in subType.items) {
                for(x in item.name.indices) {
                    if(item.name[x] == itemName) {
                        //if menuItem has a match
                        for (y in item.itemComment[x].indices) {
                            // A unit is only added to the menu item when an entry with the same
                            // comment already exists for that name.
                            if (item.itemComment[x][y] == existingComment) {
                                //where newOrder comment matches menu option comment
                                //add existing to menu
                                item.itemComment[x].add(GlobalVars.newOrderDense[tablePosition].copy().comments)
                                // An empty comment is recorded as no comment added, any other text
                                // as added.
                                if(GlobalVars.newOrderDense[tablePosition].copy().comments == "") {
                                    item.commentAdded[x].add(false)
                                } else {
                                    item.commentAdded[x].add(true)
                                }
                                item.quantity[x]++
                                break
                            }
                        }
                    }
                }
            }
        }
        //update bottom order summary
        updateNewOrder()
        updateOrderItemData()
        totalNumOfItems.text = totalOrderQuant.toString()
        orderSummaryView.orderSumNumOfItems.text = resources.getString(R.string.order_sum_numOfItems, totalOrderQuant)
        val presentPrice = layoutFunctions.presentPrice(totalOrderPrice)
        orderSummaryView.orderSumTotalPrice.text = resources.getString(R.string.order_sum_total_price, presentPrice, GlobalVars.selectedCurrency)
    }
}
