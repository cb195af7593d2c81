package com.tortevik.skip.android.fragments.restaurant

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.NewOrderModel
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate

class RestaurantFragment : Fragment(), RestaurantContract.IView
    , RestMenuAdapter.ITypeClickListener
    , RestMenuSubTypeAdapter.ISubtypeClickListener
    , RestMenuItemAdapter.IItemClickListener
    , OrderSummaryAdapter.IClickListener
    , ChangeCardAdapter.IChangeCardListener
    , SkipAPI.IMyOrdersListener
    , ServeRepoDelegate.IClickListener
    , StationsRepoDelegate.IClickListener
    , PreOrderAdapter.IPreOrderClickListener
    , SkipAPI.IGetStationsListener
    , OrderOptionsItemAdapter.IOptionsCheckBoxListener
    , RemoveItemAdapter.IRemoveItemListener
    , ItemCommentTableAdapter.IAddCommentListener
    , TableNumberView.ITableNumberClickListener{

    private lateinit var orderSummaryView: OrderSummaryView
    private lateinit var orderBasketButton: RelativeLayout
    private lateinit var orderOptionsView: OrderOptionsView
    private lateinit var totalNumOfItems: TextView
    private var totalOrderQuant = 0
    internal var totalOrderPrice = 0
    internal var totalOrderPriceExVat = 0

    private lateinit var presenter: RestaurantContract.IPresenter
    private var isOrderSummaryOpen = false
    private var isOrderBasketBtnUp = false
    // Item id of the last options request, kept so the failure pop-up can retry it.
    private var itemIdTmp = 0

    internal lateinit var twoButtonPopUp: TwoButtonPopUp
    internal lateinit var progressView: RelativeLayout

    private val layoutFunctions = LayoutFunctions()

    override fun showOptions(success: Boolean) {
        if (success) {

            progressView.visibility = View.GONE
            // context!! throws if the fragment is no longer attached when the result arrives.
            layoutFunctions.hideKeyboard(context!!, view)
            orderOptionsView.orderOptionsBtn.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_palette_gray_base))
            orderOptionsView.orderOptionsBtn.isClickable = false
            orderOptionsView.orderOptionsBtn.isFocusable = false
            // Reset to WRAP_CONTENT so measuredHeight in the listener is the full list height, not
            // the capped height a previous open may have set.
            orderOptionsView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            orderOptionsView.orderOptionsTypeTable.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            orderOptionsView.orderOptionsTypeTable.adapter = null
            orderOptionsView.orderOptionsTypeTable.adapter = OrderOptionsAdapter(this)
            (orderOptionsView.orderOptionsTypeTable.adapter as OrderOptionsAdapter).notifyDataSetChanged()

            orderOptionsView.orderOptionsTypeTable.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Unregister first so this runs once per showOptions call; otherwise every
                    // later layout pass would resize and reopen the view again.
                    orderOptionsView.orderOptionsTypeTable.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val screenHeight = resources.displayMetrics.heightPixels
                    val optionsTypeTableHeight = orderOptionsView.orderOptionsTypeTable.measuredHeight
                    val fixedViewHeights = orderOptionsView.setupHeight()
                    // full required height = options list + fixed parts of the view
                    val fullHeight = optionsTypeTableHeight + fixedViewHeights

                    val position = intArrayOf(0, 0)
                    topView.getLocationOnScreen(position)
                    val topViewPosition = position[1] + topView.layoutParams.height
                    // Space between the bottom of topView and the bottom nav. For example, a
                    // screen of 2000 px, topView at y 100 with height 150, and a nav of 120 leaves
                    // 2000 - 250 - 120 = 1630.
                    val maxAvailableHeight = screenHeight - topViewPosition - GlobalVars.bottomNavViewHeight

                    if (fullHeight > maxAvailableHeight) {
                        // too big: shrink the list + placeholder and open at the max
                        val newTableHeight = maxAvailableHeight - fixedViewHeights
                        var tempLayoutParams = orderOptionsView.orderOptionsTypeTable.layoutParams
                        tempLayoutParams.height = newTableHeight
                        orderOptionsView.orderOptionsTypeTable.layoutParams = tempLayoutParams
                        // The placeholder must match the list height; both are set to the same
                        // value in either branch.
                        tempLayoutParams = orderOptionsView.orderOptionsTablePlaceholder.layoutParams
                        tempLayoutParams.height = newTableHeight
                        orderOptionsView.orderOptionsTablePlaceholder.layoutParams = tempLayoutParams
                        openView(orderOptionsView, maxAvailableHeight)
                    } else {
                        // fits: size the placeholder to the real list height so the view hugs the content
                        val tablePlaceholderLayoutParams = orderOptionsView.orderOptionsTablePlaceholder.layoutParams
                        tablePlaceholderLayoutParams.height = optionsTypeTableHeight
                        orderOptionsView.orderOptionsTablePlaceholder.layoutParams = tablePlaceholderLayoutParams
                        openView(orderOptionsView, fullHeight)
                    }

                }
            })
        } else {
            println("showOptions failed RestaurantFragment")
            twoButtonPopUp.getPopupTitle().text = getString(R.string.no_backend_response_title)
            twoButtonPopUp.getPopUpMessage().text = getString(R.string.no_backend_response_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)

            // The right button retries the options request for the item in itemIdTmp; the left one
            // does nothing.
            twoButtonNotification( { presenter.getOptions(itemIdTmp.toString()) }, {doNothing()} )
        }
    }

    // Expands the dense order into one entry per unit. A dense row with quants 3 becomes three
    // entries, each with quants 1. A row with quants of 1 or less gives exactly one entry.
    // GlobalVars.newOrder is replaced with a new list, not cleared.
    private fun updateNewOrder() {
        GlobalVars.newOrder = mutableListOf()
        for (i in GlobalVars.newOrderDense.indices) {
            // Copy the options so the new order doesn't share NewOrderOptionsModel instances with the dense order
            val optionsCopy = GlobalVars.newOrderDense[i].options.mapTo(ArrayList()) { it.copy() }
            if (GlobalVars.newOrderDense[i].quants > 1) {
                for (j in 0..<GlobalVars.newOrderDense[i].quants) {
                    GlobalVars.newOrder.add(
                        NewOrderModel(
                            GlobalVars.newOrderDense[i].copy().ids
                            , GlobalVars.newOrderDense[i].copy().items
                            , 1
                            , GlobalVars.newOrderDense[i].copy().prices
                            , GlobalVars.newOrderDense[i].copy().pricesExVat
                            , GlobalVars.newOrderDense[i].copy().comments
                            , GlobalVars.newOrderDense[i].copy().hasOptions
                            , GlobalVars.newOrderDense[i].copy().contentKeys
                            , optionsCopy
                        )
                    )
                }
            } else {
                GlobalVars.newOrder.add(
                    NewOrderModel(
                        GlobalVars.newOrderDense[i].copy().ids
                        , GlobalVars.newOrderDense[i].copy().items
                        , 1
                        , GlobalVars.newOrderDense[i].copy().prices
                        , GlobalVars.newOrderDense[i].copy().pricesExVat
                        , GlobalVars.newOrderDense[i].copy().comments
                        , GlobalVars.newOrderDense[i].copy().hasOptions
                        , GlobalVars.newOrderDense[i].copy().contentKeys
                        , optionsCopy
                    )
                )
            }
        }
    }

    // Recomputes totals from newOrderDense. Option prices count only when hasOptions == 1 and are
    // multiplied by the row quantity. For example, quants 2, price 500, options 50 and 30 give
    // 2*500 + 2*50 + 2*30 = 1160.
    private fun updateOrderItemData(){
        totalOrderPrice = 0
        totalOrderPriceExVat = 0
        totalOrderQuant = 0
        for (i in GlobalVars.newOrderDense.indices) {
            totalOrderPrice += GlobalVars.newOrderDense[i].quants * GlobalVars.newOrderDense[i].prices
            totalOrderPriceExVat += GlobalVars.newOrderDense[i].quants * GlobalVars.newOrderDense[i].pricesExVat
            totalOrderQuant += GlobalVars.newOrderDense[i].quants
            if (GlobalVars.newOrderDense[i].hasOptions == 1) {
                for (j in GlobalVars.newOrderDense[i].options.indices) {
                    totalOrderPrice += (GlobalVars.newOrderDense[i].quants * GlobalVars.newOrderDense[i].options[j].price)
                    totalOrderPriceExVat += (GlobalVars.newOrderDense[i].quants * GlobalVars.newOrderDense[i].options[j].priceExVat)
                }
            }

        }
        // Tests the expanded newOrder, not newOrderDense, so this depends on updateNewOrder having
        // run beforehand.
        if (GlobalVars.newOrder.map { it.quants }.isEmpty() && isOrderSummaryOpen) {
            closeView(orderSummaryView)
            isOrderSummaryOpen = false
        }
        updateVisibleOrderData()
    }

    private fun updateVisibleOrderData(){
        totalNumOfItems.text = totalOrderQuant.toString()

        orderSummaryView.orderSumNumOfItems.text = resources.getString(R.string.order_sum_numOfItems, totalOrderQuant)
        val presentedTotalOrderPrice = layoutFunctions.presentPrice(totalOrderPrice)
        orderSummaryView.orderSumTotalPrice.text = resources.getString(R.string.order_sum_total_price, presentedTotalOrderPrice, GlobalVars.selectedCurrency)

        val slideDownAnimation: ObjectAnimator
        // With items present, the basket button is lifted by the bottom nav height; otherwise it
        // returns to 0. isOrderBasketBtnUp mirrors this.
        if (totalOrderQuant>0) {
            isOrderBasketBtnUp = true
            slideDownAnimation = ObjectAnimator.ofFloat(orderBasketButton, "translationY", -GlobalVars.bottomNavViewHeight.toFloat())
        } else {
            isOrderBasketBtnUp = false
            slideDownAnimation = ObjectAnimator.ofFloat(orderBasketButton, "translationY", 0.toFloat())
        }


        slideDownAnimation.interpolator = DecelerateInterpolator()
        slideDownAnimation.duration = 250
        slideDownAnimation.start()

        redrawMenuTable()
        // currentFocus may be null when no view holds focus.
        layoutFunctions.hideKeyboard(context!!, activity?.currentFocus)
    }

    private fun orderSummaryPressed() {
        // Progress stays visible while the open check runs.
        progressView.visibility = View.VISIBLE
        presenter.checkPlaceOpen(GlobalVars.selectedRestaurant)
    }

}
