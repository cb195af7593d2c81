package com.tortevik.skip.android.fragments.restaurant

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.CustomCardModel
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate

// This file shows one part of the RestaurantFragment class: the order summary,
// the card-change list and the restaurant info panel, with their open and close
// animations. The rest of the class is declared elsewhere. Members used here
// but declared elsewhere:
//   private fun openView(view: View, viewHeight: Int)
//   fun closeView(view: View)
//   fun backToOrderSummaryView(view: View)
//   fun openOneButtonPopup()
class RestaurantFragment : Fragment(), RestaurantContract.IView, RestMenuAdapter.ITypeClickListener, RestMenuSubTypeAdapter.ISubtypeClickListener,
                RestMenuItemAdapter.IItemClickListener, OrderSummaryAdapter.IClickListener, ChangeCardAdapter.IChangeCardListener,
                SkipAPI.IMyOrdersListener, ServeRepoDelegate.IClickListener, StationsRepoDelegate.IClickListener,
                PreOrderAdapter.IPreOrderClickListener, SkipAPI.IGetStationsListener,
                OrderOptionsItemAdapter.IOptionsCheckBoxListener, RemoveItemAdapter.IRemoveItemListener,
                ItemCommentTableAdapter.IAddCommentListener, TableNumberView.ITableNumberClickListener {

    private lateinit var orderSummaryView: OrderSummaryView
    private lateinit var restInfoView: RestaurantInfoView

    private lateinit var oneButtonPopUp: OneButtonPopUp

    override var isOrderSummaryOpen = false
    override lateinit var chosenCard: CustomCardModel

    private var orderSummaryTranslationY: Int = 0
    private var changeCardBlurHeight: Float = 0F

    private fun openOrderSummary() {
        if (GlobalVars.myCards.isNotEmpty()) {
            // With a single card there is nothing to switch to. INVISIBLE still keeps the button's
            // space in the layout.
            if (GlobalVars.myCards.size > 1) {
                orderSummaryView.orderSumChangeCardBtn.visibility = View.VISIBLE
            } else {
                orderSummaryView.orderSumChangeCardBtn.visibility = View.INVISIBLE
            }
            // At least one card must have isDefault equal to "yes". A non-empty list alone is not
            // enough, because `!!` throws when no card is marked default.
            chosenCard = GlobalVars.myCards.find { it.isDefault == "yes" }!!
            orderSummaryView.setupDefaultCard(chosenCard)
            // Resets any earlier cap so the next measurement reflects the full content height.
            orderSummaryView.orderSumTable.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            orderSummaryView.orderSumTable.layoutManager = null
            orderSummaryView.orderSumTable.layoutManager = LinearLayoutManager(context)
            orderSummaryView.orderSumTable.adapter = null
            orderSummaryView.orderSumTable.adapter = OrderSummaryAdapter(this@RestaurantFragment).apply {
                notifyDataSetChanged()
            }
            // The measured height is only valid after a layout pass. The listener removes itself
            // first so the sizing runs once per open.
            orderSummaryView.orderSumTable.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    orderSummaryView.orderSumTable.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val tableHeight = orderSummaryView.orderSumTable.measuredHeight

                    val extraViewsHeight = orderSummaryView.setupHeights()
                    //Get the orderSumTable params and set their height accordingly
                    val orderSumTableHeight = when {
                        // Caps the table at a third of the screen. For example, with a 1920 px
                        // screen and a 900 px table, the table is set to 640 px and the rest
                        // scrolls.
                        tableHeight > GlobalVars.actualScreenHeight / 3 -> (GlobalVars.actualScreenHeight / 3).toInt()
                        else -> tableHeight
                    }
                    val tableParams = orderSummaryView.orderSumTable.layoutParams
                    tableParams.height = orderSumTableHeight
                    orderSummaryView.orderSumTable.layoutParams = tableParams

                    //Get the overall ViewParams and set the height accordingly
                    val params = orderSummaryView.layoutParams
                    params.height = extraViewsHeight + tableParams.height
                    orderSummaryView.layoutParams = params
                    // Kept so that closeRestInfoView can move the blur cover back to this offset.
                    // For example, 400 px of extra views plus a 640 px table gives 1040.
                    orderSummaryTranslationY = params.height
                    openView(orderSummaryView, orderSummaryTranslationY)
                    // Set only once the layout pass has run, not when this method is called.
                    isOrderSummaryOpen = true
                }
            })
        } else {
            //Open a pop up that tells the customer that they need to log in or add a card before placing an order.
            if (GlobalVars.loggedInUser.isNullOrEmpty()) {
                // Without a logged-in user, the popup leads to login. A user with no cards goes to
                // payment methods instead.
                oneButtonPopUp.popUpTitle.text = getString(R.string.order_no_account_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.order_no_account_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.order_no_account_button)
                oneButtonPopUp.popUpButton.setOnClickListener {
                    navigateToFragment(LoginFragment::class.java, R.id.main_container, Bundle(), openedFrom = "OrderSummaryEmpty", animations = AnimatorSet())
                }
            } else {
                oneButtonPopUp.popUpTitle.text = getString(R.string.order_no_card_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.order_no_card_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.order_no_card_button)
                oneButtonPopUp.popUpButton.setOnClickListener {
                    navigateToFragment(PaymentMethodFragment::class.java, R.id.main_container, Bundle(), openedFrom = "OrderSummaryEmpty")
                }
            }
            // Each method reassigns this click listener, so only the last assignment applies.
            orderSummaryBlurCover.setOnClickListener {
                closeView(oneButtonPopUp)
            }
            openOneButtonPopup()
        }
    }

    private fun restInfoBtnClicked() {
        // Negated so the panel and cover slide up by the panel's full height.
        val blurHeight = -restInfoView.setupHeights().toFloat()
        val animator = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", blurHeight)
        val animator2 = ObjectAnimator.ofFloat(restInfoView, "translationY", blurHeight)
        val set = AnimatorSet()
        set.playTogether(animator, animator2)
        set.interpolator = DecelerateInterpolator()
        set.duration = 250
        set.start()
        // While the info panel is shown, clicking the blur cover closes only the panel.
        orderSummaryBlurCover.setOnClickListener {
            closeRestInfoView()
        }
    }

    private fun closeRestInfoView() {
        // Returns the blur cover to the order summary's offset. The offset stays 0 until
        // openOrderSummary has finished its layout.
        val animator = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", -orderSummaryTranslationY.toFloat())
        val animator2 = ObjectAnimator.ofFloat(restInfoView, "translationY", 0F)
        val set = AnimatorSet()
        set.playTogether(animator, animator2)
        set.interpolator = DecelerateInterpolator()
        set.duration = 250
        set.start()
        // Clicking the blur cover closes the whole order summary again.
        orderSummaryBlurCover.setOnClickListener {
            closeView(orderSummaryView)
            isOrderSummaryOpen = false
        }
    }

    //Use the clicked card for payment and return to the order summary.
    override fun onChangeCardItemClicked(index: Int) {
        //Set the users card that was clicked
        chosenCard = GlobalVars.myCards[index]
        // The index points into GlobalVars.myCards, the list the change-card rows were built from.
        // An index outside it throws.
        orderSummaryView.setupDefaultCard(chosenCard)

        //Close the view
        backToOrderSummaryView(orderSummaryView.orderSumCardTable)
    }

    private lateinit var orderSummaryBlurCover: RelativeLayout
    /**
     * Assumes the card table's adapter is a ChangeCardAdapter. All five lists are mapped from
     * GlobalVars.myCards in one order, so row i matches card i.
     */
    private fun changeCardBtnClicked() {
        //Refresh the adapter with the details of the cards
        (orderSummaryView.orderSumCardTable.adapter as ChangeCardAdapter).updateItems(cardBrands = GlobalVars.myCards.map { it.brand }, cardType = GlobalVars.myCards.map { it.type }, last4Nums = GlobalVars.myCards.map { it.last4String }, endMonths = GlobalVars.myCards.map { it.endMonth }, endYears = GlobalVars.myCards.map { it.endYear })
        orderSummaryView.orderSumCardTable.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                orderSummaryView.orderSumCardTable.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The blur cover and the card table both move up by the card table's measured
                // height.
                changeCardBlurHeight = orderSummaryView.orderSumCardTable.measuredHeight.toFloat()
                // Slide the blur cover and the card table up
                val animator = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", -changeCardBlurHeight)
                val animator2 = ObjectAnimator.ofFloat(orderSummaryView.orderSumCardTable, "translationY", -changeCardBlurHeight)
                val set = AnimatorSet()
                set.playTogether(animator, animator2)
                set.interpolator = DecelerateInterpolator()
                set.duration = 250
                set.start()
            }
        })
        //Set the onclick for the blurred view closes the view.
        orderSummaryBlurCover.setOnClickListener {
            backToOrderSummaryView(orderSummaryView.orderSumCardTable)
        }
    }
}
