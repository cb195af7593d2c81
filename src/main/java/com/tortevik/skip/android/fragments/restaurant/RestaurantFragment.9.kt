package com.tortevik.skip.android.fragments.restaurant

import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.NewOrderModel
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate

class RestaurantFragment: Fragment(), RestaurantContract.IView,
    RestMenuAdapter.ITypeClickListener, RestMenuSubTypeAdapter.ISubtypeClickListener,
    RestMenuItemAdapter.IItemClickListener, OrderSummaryAdapter.IClickListener,
    ChangeCardAdapter.IChangeCardListener, SkipAPI.IMyOrdersListener,
    ServeRepoDelegate.IClickListener, StationsRepoDelegate.IClickListener,
    PreOrderAdapter.IPreOrderClickListener, SkipAPI.IGetStationsListener,
    OrderOptionsItemAdapter.IOptionsCheckBoxListener, RemoveItemAdapter.IRemoveItemListener,
    ItemCommentTableAdapter.IAddCommentListener, TableNumberView.ITableNumberClickListener {

    /**
     * Holds the hasOption flag of the item whose options are being fetched, where 1 means the item
     * has options.
     */
    private var hasOptionTmp = 0
    private lateinit var menuTable: RecyclerView
    private lateinit var removeItemTable: RecyclerView
    private var indexOfItem = 0
    private var stepperValTmp = 0
    private var itemIdTmp = 0
    private var itemNameTmp = ""
    private var itemPriceTmp = 0
    private var itemPriceExVatTmp = 0
    private lateinit var presenter: RestaurantContract.IPresenter
    lateinit var progressView: RelativeLayout

    override fun onItemMinusClicked(itemName: String,
                                    stepperVal: Int,
                                    hasComment: Boolean,
                                    hasOption: Int) {
        shrinkButtonsIfNeeded()
        val newOrders = GlobalVars.newOrderDense.map {
            it.items
        }
        // Only names that already have a row in newOrderDense are handled; tapping minus on an
        // item with no row does nothing.
        if (newOrders.contains(itemName)) {
            // A plain item (hasOption is not 1 and no comment) has a single row for its name, so
            // one unit can be removed without asking which row.
            if (hasOption != 1 && !hasComment) {
                indexOfItem = newOrders.indexOf(itemName)
                GlobalVars.myMenu.subtypes.forEach { subtype ->
                    subtype.items.forEach { itemsObj ->
                        val iDcheck = itemsObj.name
                        // Items are matched by display name, not id. The break ends the scan of
                        // this item's names only, so every item object holding that name is still
                        // visited.
                        for (i in 0 until iDcheck.size) {
                            if (iDcheck[i] == itemName) {
                                itemsObj.itemComment[i].dropLast(1)
                                itemsObj.commentAdded[i].dropLast(1)
                                --itemsObj.quantity[i]
                                // At zero the per-unit comment lists are reset and the row at
                                // indexOfItem, the first row with this name, is removed.
                                if (itemsObj.quantity[i] == 0) {
                                    itemsObj.itemComment[i] = arrayListOf()
                                    itemsObj.commentAdded[i] = arrayListOf()
                                    itemsObj.itemCommentExpanded[i] = false
                                    GlobalVars.newOrderDense.removeAt(indexOfItem)
                                } else {
                                    GlobalVars.newOrderDense.dropLast(1)
                                }
                                break
                            }
                        }
                    }
                }
                updateNewOrder()
                updateOrderItemData()
            } else  {
                val ordersList = GlobalVars.newOrderDense.filter {
                    it.items == itemName
                }
                // Several rows share this name, differing by options or comment, so the user picks
                // the one to remove from removeItemTable instead of a unit being dropped here.
                if(ordersList.size > 1) {
                    removeItemTable.layoutManager = null
                    removeItemTable.adapter = null
                    removeItemTable.layoutManager = LinearLayoutManager(removeItemTable.context)
                    removeItemTable.adapter = RemoveItemAdapter(this@RestaurantFragment)
                    (removeItemTable.adapter as RemoveItemAdapter).updateTable(itemName)
                    // measuredHeight is only valid after layout, so the table opens on the first
                    // global layout pass and the listener removes itself so it runs only once.
                    removeItemTable.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            removeItemTable.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            openView(removeItemTable,removeItemTable.measuredHeight)
                        }
                    })
                } else {
                    indexOfItem = newOrders.indexOf(itemName)
                    GlobalVars.myMenu.subtypes.forEach { subtype ->
                        subtype.items.forEach { itemsObj ->
                            val iDcheck = itemsObj.name
                            for (i in 0 until iDcheck.size) {
                                if (iDcheck[i] == itemName) {
                                    itemsObj.itemComment[i].dropLast(1)
                                    itemsObj.commentAdded[i].dropLast(1)
                                    --itemsObj.quantity[i]
                                    if (itemsObj.quantity[i] == 0) {
                                        itemsObj.itemComment[i] = arrayListOf()
                                        itemsObj.commentAdded[i] = arrayListOf()
                                        itemsObj.itemCommentExpanded[i] = false
                                        GlobalVars.newOrderDense.removeAt(indexOfItem)
                                    } else {
                                        GlobalVars.newOrderDense.dropLast(1)
                                    }
                                    break
                                }
                            }
                        }
                    }
                    updateNewOrder()
                    updateOrderItemData()
                }
            }
        }
    }

    /**
     * Removes one unit of the chosen row, matching it by both name and comment text.
     */
    override fun onItemRemoveClick(removeOrderItem: NewOrderModel) {
        // removeOrderItem must be present in newOrderDense; otherwise indexOf gives -1 and the
        // index access below throws.
        val removeIndex = GlobalVars.newOrderDense.indexOf(removeOrderItem)
        val itemName = removeOrderItem.items
        GlobalVars.myMenu.subtypes.forEach { subtype ->
            subtype.items.forEach { itemsObj ->
                val iDcheck = itemsObj.name
                for (i in 0 until iDcheck.size) {
                    if (iDcheck[i] == itemName) {
                        for (itemComment in 0 until itemsObj.itemComment[i].size) {
                            // The first comment slot equal to the row's comment is removed from
                            // both itemComment and commentAdded, so the two lists keep the same
                            // length.
                            if(itemsObj.itemComment[i][itemComment] == removeOrderItem.comments) {
                                itemsObj.itemComment[i].removeAt(itemComment)
                                itemsObj.commentAdded[i].removeAt(itemComment)
                                --itemsObj.quantity[i]
                                if (itemsObj.quantity[i] == 0) {
                                    itemsObj.itemCommentExpanded[i] = false
                                }
                                break
                            }
                        }
                    }
                }
            }
        }
        // A row carries a count in quants; it is decremented while above 1, and the row is removed
        // at 1.
        if (removeOrderItem.quants > 1) {
            GlobalVars.newOrderDense[removeIndex].quants--
        } else {
            GlobalVars.newOrderDense.removeAt(removeIndex)
        }
        val ordersList = GlobalVars.newOrderDense.filter {
            it.items == itemName
        }
        // The chooser stays open and is rebuilt only while more than one row for this name
        // remains; otherwise it is closed.
        if (ordersList.size > 1) {
            removeItemTable.layoutManager = null
            removeItemTable.adapter = null
            removeItemTable.layoutManager = LinearLayoutManager(removeItemTable.context)
            removeItemTable.adapter = RemoveItemAdapter(this)
            (removeItemTable.adapter as RemoveItemAdapter).updateTable(itemName)
            removeItemTable.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    removeItemTable.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    openView(removeItemTable, removeItemTable.measuredHeight)
                }
            })
        } else {
            closeView(removeItemTable)
        }
        updateNewOrder()
        updateOrderItemData()
    }

    override fun onItemPlusClicked(itemMaxY: Int,
                                   stepperVal: Int,
                                   itemId: Int,
                                   itemName: String,
                                   itemPrice: Int,
                                   itemPriceExVat: Int,
                                   hasOption: Int) {
        shrinkButtonsIfNeeded()
        // Items with options are not added here. The tapped values are kept in fields so they
        // outlive this call, the options are requested, and the progress view is shown.
        if (hasOption == 1) {
            stepperValTmp = stepperVal
            itemIdTmp = itemId
            itemNameTmp = itemName
            itemPriceTmp = itemPrice
            itemPriceExVatTmp = itemPriceExVat
            hasOptionTmp = hasOption
            presenter.getOptions(itemIdTmp.toString())
            progressView.visibility = View.VISIBLE
        } else {
            GlobalVars.myMenu.subtypes.forEach { subtype ->
                subtype.items.forEach { itemsObj ->
                    val iDcheck = itemsObj.name
                    for (i in 0 until iDcheck.size) {
                        if (iDcheck[i] == itemName) {
                            ++itemsObj.quantity[i]
                            // Each added unit gets an empty comment and a false flag, so
                            // itemComment and commentAdded grow with quantity.
                            itemsObj.itemComment[i].add("")
                            itemsObj.commentAdded[i].add(false)
                            break
                        }
                    }
                }
            }
            val newOrders = GlobalVars.newOrderDense.map {
                it.items
            }
            if (newOrders.contains(itemName)) {
                // Units without a comment share the one row whose comment is empty. Commented rows
                // are never merged, so a new uncommented row is added only when none exists.
                val hasEmptyComment = GlobalVars.newOrderDense.any {
                    it.items == itemName && it.comments == ""
                }
                if (hasEmptyComment) {
                    for (i in 0 until GlobalVars.newOrderDense.size) {
                        if (GlobalVars.newOrderDense[i].items == itemName && GlobalVars.newOrderDense[i].comments == "") {
                            GlobalVars.newOrderDense[i].quants++
                            break
                        }
                    }
                } else {
                    GlobalVars.newOrderDense.add(NewOrderModel(itemId,
                        itemName, 1,
                        itemPrice,
                        itemPriceExVat,
                        "",
                        0,
                        "",
                        arrayListOf()))
                }
                updateNewOrder()
                updateOrderItemData()
            } else {
                GlobalVars.newOrderDense.add(NewOrderModel(itemId,
                    itemName, 1,
                    itemPrice,
                    itemPriceExVat,
                    "",
                    0,
                    "",
                    arrayListOf()))
                updateNewOrder()
                updateOrderItemData()
            }
        }
        // Scroll the menu so the tapped item stays above the bottom navigation area
        val maxY = (GlobalVars.statusBarHeight + GlobalVars.actualScreenHeight -
                (GlobalVars.bottomNavViewHeight * 2)).toInt()
        // Example: statusBarHeight 24, actualScreenHeight 1920 and bottomNavViewHeight 56 give
        // maxY 24 + 1920 - 112 = 1832. An itemMaxY of 1900 scrolls by 68, and anything at or below
        // 1832 scrolls by 0. This runs on the options path too.
        val smoothScrollByVal = if (itemMaxY > maxY) {
            itemMaxY - maxY
        } else {
            0
        }
        menuTable.smoothScrollBy(0, smoothScrollByVal, DecelerateInterpolator())
    }
}
