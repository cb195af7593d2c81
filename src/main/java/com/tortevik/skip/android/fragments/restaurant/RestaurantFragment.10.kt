package com.tortevik.skip.android.fragments.restaurant

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.NewOrderModel
import com.tortevik.skip.android.model.NewOrderOptionsModel
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate

class RestaurantFragment : Fragment(), RestaurantContract.IView,
    RestMenuAdapter.ITypeClickListener, RestMenuSubTypeAdapter.ISubtypeClickListener,
    RestMenuItemAdapter.IItemClickListener, OrderSummaryAdapter.IClickListener,
    ChangeCardAdapter.IChangeCardListener, SkipAPI.IMyOrdersListener, ServeRepoDelegate.IClickListener,
    StationsRepoDelegate.IClickListener,
    PreOrderAdapter.IPreOrderClickListener, SkipAPI.IGetStationsListener,
    OrderOptionsItemAdapter.IOptionsCheckBoxListener, RemoveItemAdapter.IRemoveItemListener,
    ItemCommentTableAdapter.IAddCommentListener, TableNumberView.ITableNumberClickListener {

    private val layoutFunctions = LayoutFunctions()

    private lateinit var orderOptionsView: OrderOptionsView

    private var itemIdTmp = 0
    private var itemNameTmp = ""
    private var itemPriceTmp = 0
    private var itemPriceExVatTmp = 0
    private var itemCommentTmp = ""
    private var indexOfItem = 0
    private var stepperValTmp = 0

    override fun onCommentAdded(itemName: String, commentPosition: Int, comment: String) {
        GlobalVars.newOrderDense = arrayListOf()
        val myTmpOrderItems = arrayListOf<NewOrderModel>()
        var j = 0

        // j counts the rows of this item seen so far, so commentPosition is a zero-based index
        // among rows with the same name only. For example, with rows [A, B, A], position 1 is the
        // second A.
        for (i in 0 until GlobalVars.newOrder.size) {
            if (GlobalVars.newOrder[i].items == itemName) {
                j++
                if (commentPosition == j - 1) {
                    GlobalVars.newOrder[i].comments = comment
                }
            }
            // Uses data class equality, which includes quants and comments. Rows that differ only
            // in comment therefore stay on separate dense lines.
            if (GlobalVars.newOrderDense.contains(GlobalVars.newOrder[i])) {
                val itemAppeared =
                    myTmpOrderItems[GlobalVars.newOrderDense.indexOf(GlobalVars.newOrder[i])]
                // Counts go into the parallel copy, not newOrderDense. Raising quants on a dense
                // entry would change its equality and break the contains/indexOf checks for later
                // rows.
                itemAppeared.quants = itemAppeared.quants + 1
            } else {
                // Both dense lists share the same copied options list
                val itemOptions =
                    GlobalVars.newOrder[i].options.map { it.copy() } as ArrayList<NewOrderOptionsModel>
                GlobalVars.newOrderDense.add(
                    GlobalVars.newOrder[i].copy(
                        quants = 1,
                        options = itemOptions)
                )
                myTmpOrderItems.add(
                    GlobalVars.newOrder[i].copy(
                        quants = 1,
                        options = itemOptions
                    )
                )
            }
        }

        // Both lists are filled at the same indices, so counts copy across one to one. For
        // example, [A, A, B] gives dense [A(2), B(1)].
        for (i in 0 until myTmpOrderItems.size) {
            GlobalVars.newOrderDense[i].quants = myTmpOrderItems[i].quants
        }
        layoutFunctions.hideKeyboard(
            context!!,
            activity?.currentFocus
        )
    }

    /*****************************    Override Functions for Pop Up View **********************************/
    override fun optionIsChecked() {
        orderOptionsView.orderOptionsTypeTable.post {
            (orderOptionsView.orderOptionsTypeTable.adapter as OrderOptionsAdapter).notifyDataSetChanged()
        }
        // Every group with mandatory == 1 needs at least one chosen option. With no mandatory
        // groups, all() is true and the button is enabled.
        val mandatoryVal =
            GlobalVars.myMenuOptions.filter { it.mandatory == 1 }.all { men ->
                men.options.any { it.isChosen }
            }

        if (mandatoryVal) {
            orderOptionsView.orderOptionsBtn.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.okColor
                )
            )
            orderOptionsView.orderOptionsBtn.isClickable = true
            orderOptionsView.orderOptionsBtn.isFocusable = true
        } else {
            orderOptionsView.orderOptionsBtn.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_palette_gray_base
                )
            )
            orderOptionsView.orderOptionsBtn.isClickable = false
            orderOptionsView.orderOptionsBtn.isFocusable = false
        }
    }
    private fun orderOptionsBtnClicked() {
        // Chosen options are collected in menu order. The list comparison below is element-wise,
        // so the same options in another order count as a different row.
        val orderItemOptions = arrayListOf<NewOrderOptionsModel>()
        GlobalVars.myMenuOptions.forEach {
            it.options.forEach {
                if (it.isChosen) {
                    orderItemOptions.add(
                        NewOrderOptionsModel(
                            it.name,
                            it.price,
                            it.priceexvat,
                            ""
                        )
                    )
                }
            }
        }

        val newOrderYetNoOptions = orderItemOptions.map { it.copy() } as ArrayList<NewOrderOptionsModel>

        if (GlobalVars.newOrderDense.map { it.items }.contains(itemNameTmp)) {
            val commentExists =
                GlobalVars.newOrderDense.filter { it.items == itemNameTmp }

            if (commentExists.map { it.comments }.contains("")) {
                // Only the first uncommented row with this name is examined. A match raises its
                // count, and otherwise a new row is added.
                for (i in 0 until commentExists.size) {
                    if (commentExists[i].comments == "") {
                        if (commentExists[i].options == orderItemOptions) {
                            indexOfItem = GlobalVars.newOrderDense.indexOf(commentExists[i])
                            GlobalVars.newOrderDense[indexOfItem].quants++
                        } else {
                            GlobalVars.newOrderDense.add(
                                NewOrderModel(
                                    itemIdTmp,
                                    itemNameTmp,
                                    1,
                                    itemPriceTmp,
                                    itemPriceExVatTmp,
                                    itemCommentTmp,
                                    1,
                                    "",
                                    newOrderYetNoOptions
                                )
                            )
                        }
                        break
                    }
                }
            } else {
                GlobalVars.newOrderDense.add(
                    NewOrderModel(
                        itemIdTmp,
                        itemNameTmp,
                        1,
                        itemPriceTmp,
                        itemPriceExVatTmp,
                        itemCommentTmp,
                        1,
                        "",
                        newOrderYetNoOptions
                    )
                )
            }
        } else {
            // A first row of this item takes its quantity from stepperValTmp. Later additions
            // always start at 1.
            GlobalVars.newOrderDense.add(
                NewOrderModel(
                    itemIdTmp, itemNameTmp, stepperValTmp,
                    itemPriceTmp, itemPriceExVatTmp,
                    itemCommentTmp, 1, "", newOrderYetNoOptions
                )
            )
        }

        // Only the first matching name in each items entry is bumped. A blank comment and a false
        // flag are appended so the per-unit lists grow together with quantity.
        GlobalVars.myMenu.subtypes.forEach {
            it.items.forEach {
                for (index in 0 until it.name.size) {
                    if (it.name[index] == itemNameTmp) {
                        it.quantity[index] = it.quantity[index] + 1
                        (it.itemComment[index] as ArrayList<String>).add("")
                        (it.commentAdded[index] as ArrayList<Boolean>).add(false)
                        break
                    }
                }
            }
        }
        updateNewOrder()
        updateOrderItemData()
        closeView(orderOptionsView)
    }


}
