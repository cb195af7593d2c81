package com.tortevik.skip.android.fragments.restaurant

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.MenuItemModel
import com.tortevik.skip.android.model.MenuSubtypeModel
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate

/**
 * Restaurant menu screen that acts as the callback target for its menu, order and popup adapters.
 * One blur cover, orderSummaryBlurCover, sits behind every popup and is moved and faded together
 * with whichever view is in front.
 */
class RestaurantFragment : Fragment(), RestaurantContract.IView,
        RestMenuAdapter.ITypeClickListener,
        RestMenuSubTypeAdapter.ISubtypeClickListener,
        RestMenuItemAdapter.IItemClickListener,
        OrderSummaryAdapter.IClickListener,
        ChangeCardAdapter.IChangeCardListener,
        SkipAPI.IMyOrdersListener,
        ServeRepoDelegate.IClickListener,
        StationsRepoDelegate.IClickListener,
        PreOrderAdapter.IPreOrderClickListener,
        SkipAPI.IGetStationsListener,
        OrderOptionsItemAdapter.IOptionsCheckBoxListener,
        RemoveItemAdapter.IRemoveItemListener,
        ItemCommentTableAdapter.IAddCommentListener,
        TableNumberView.ITableNumberClickListener{
    private lateinit var menuTable: RecyclerView
    private var isOrderSummaryOpen = false
    private lateinit var preOrderBlurCover: RelativeLayout
    private var preOrderExpanded = false
    /**
     * Set only by openOrderNotification, but cleared by any closeView call, whichever view that
     * call closes.
     */
    private var notificationIsUp = false
    private lateinit var orderNotification: OneButtonPopUp
    private lateinit var oneButtonPopUp: OneButtonPopUp
    private lateinit var twoButtonPopUp: TwoButtonPopUp
    private lateinit var progressBar: ProgressBar
    private lateinit var progressView: RelativeLayout
    /**
     * Upward offset of the open order summary; backToOrderSummaryView moves the blur cover to
     * minus this value.
     */
    private var orderSummaryTranslationY: Int = 0
    private var listener: IRestaurantFragmentListener? = null
    private lateinit var orderSummaryBlurCover: RelativeLayout
    private lateinit var orderSummaryView: OrderSummaryView
    private lateinit var preOrderDateTimeView: PreOrderDateTimeView


    private fun openOrderNotification() {
        // This function sets up and animates the order notification.
        notificationIsUp = true
        val orderNotificationHeight = orderNotification.setUpHeights()
        // The order summary and blur cover are first returned to translationY 0 so that the
        // notification slides up from a lowered screen.
        val summaryViewAnimator = ObjectAnimator.ofFloat(orderSummaryView, "translationY", 0f)
        val blurCoverAnimator = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", 0f)
        val animatorSet = AnimatorSet()

        animatorSet.playTogether(summaryViewAnimator, blurCoverAnimator)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.start()
        // Show the notification once the order summary has moved back down.
        Handler().postDelayed({ openView(orderNotification, orderNotificationHeight) }, 300)

        orderNotification.popUpButton.setOnClickListener { closeView(orderNotification) }
        // This listener is replaced by openView once the delayed call runs; both close the
        // notification.
        orderSummaryBlurCover.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                closeView(orderNotification)
            }
        })
    }

    fun closeNotificationFromMain(){
        closeView(orderNotification)
    }

    /**
     * Slides newFrontView and the blur cover up by the same amount and fades the cover to 0.7. For
     * example, a height of 400 gives both views translationY -400.
     */
    private fun openView(newFrontView: View, height: Int) {
        // The cover must take clicks so that a tap outside the popup closes it instead of reaching
        // the views below.
        orderSummaryBlurCover.isClickable = true
        orderSummaryBlurCover.isFocusable = true
        val yTra1 = -height.toFloat()
        val frontPopupViewAnimator = ObjectAnimator.ofFloat(newFrontView, "translationY", yTra1)
        val summaryViewAnimator = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", yTra1)
        val alphaAnim = ValueAnimator.ofFloat(0f, 0.7f)
        alphaAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val alpha = animation.animatedValue as Float
                orderSummaryBlurCover.alpha = alpha
            }
        })
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(frontPopupViewAnimator, summaryViewAnimator, alphaAnim)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250
        animatorSet.start()

        orderSummaryBlurCover.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                closeView(newFrontView)
            }
        })

    }

    /**
     * Drops the front view and the blur cover to translationY 0 and fades the cover from 0.7 to 0
     * over 300 ms, which is slower than the 250 ms open.
     */
    internal fun closeView(currentFrontView: View) {
        notificationIsUp = false
        val blurCoverAnimator = ObjectAnimator.ofFloat(currentFrontView, "translationY", 0f)
        val summaryViewAnimator = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", 0f)
        val alphaAnim = ValueAnimator.ofFloat(0.7f, 0f)
        alphaAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val alpha = animation.animatedValue as Float
                orderSummaryBlurCover.alpha = alpha
            }
        })
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(blurCoverAnimator, alphaAnim, summaryViewAnimator)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.start()
        orderSummaryBlurCover.isClickable = false
        orderSummaryBlurCover.isFocusable = false
        // The pre-order blur cover is shown again only when the date-time view closes while the
        // pre-order section is expanded.
        if (currentFrontView == preOrderDateTimeView && preOrderExpanded)
            preOrderBlurCover.visibility = View.VISIBLE
    }

    /**
     * Lowers the front view while the blur cover returns to the order summary's offset. Alpha is
     * not animated here, so the cover keeps its current opacity.
     */
    internal fun backToOrderSummaryView(currentFrontView: View) {
        val blurCoverAnimator = ObjectAnimator.ofFloat(
                orderSummaryBlurCover, "translationY", -orderSummaryTranslationY.toFloat())
        val frontCoverAnimator = ObjectAnimator.ofFloat(
                currentFrontView, "translationY", 0f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(blurCoverAnimator, frontCoverAnimator)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250
        animatorSet.start()
        // From here on, a tap on the cover closes the summary itself, not the popup that was just
        // lowered.
        orderSummaryBlurCover.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeView(orderSummaryView)
                isOrderSummaryOpen = false
            }
        })
    }

    internal fun resetMenuTable() {
        // This function resets the menu list to its default state.  It sets all
        // expanded values to false, the item quantities to zero and clears the
        // item comments.
        GlobalVars.myMenu.type.indices.forEach { currentTypeIndex ->
            GlobalVars.myMenu.typeExpanded[currentTypeIndex] = false
            (GlobalVars.myMenu.subtypes[currentTypeIndex] as MenuSubtypeModel).subtype
                    .indices.forEach { currentCategoryIndex ->
                        (GlobalVars.myMenu.subtypes[currentTypeIndex] as MenuSubtypeModel)
                                .subtypeExpanded[currentCategoryIndex] = false
                        (((GlobalVars.myMenu.subtypes[currentTypeIndex]) as MenuSubtypeModel)
                                .items[currentCategoryIndex] as MenuItemModel).quantity
                                .indices.forEach { currentItemIndex ->
                                    (((GlobalVars.myMenu.subtypes[currentTypeIndex])
                                            as MenuSubtypeModel).items[currentCategoryIndex]
                                            as MenuItemModel).quantity[currentItemIndex] = 0
                                    (((GlobalVars.myMenu.subtypes[currentTypeIndex])
                                            as MenuSubtypeModel).items[currentCategoryIndex]
                                            as MenuItemModel).itemCommentExpanded[currentItemIndex] = false
                                    (((GlobalVars.myMenu.subtypes[currentTypeIndex])
                                            as MenuSubtypeModel).items[currentCategoryIndex]
                                            as MenuItemModel).itemComment[currentItemIndex] =
                                            arrayListOf()
                                }
                    }
        }
    }

    internal fun redrawMenuTable() {
        //This function redraws the current menutable adapter, keeping the
        //scroll state of the list.
        val recyclerState = menuTable.layoutManager?.onSaveInstanceState()
        menuTable.adapter = null
        menuTable.adapter = RestMenuAdapter(this, this, this, this)
        (menuTable.adapter as RestMenuAdapter).updateItems(GlobalVars.myMenu.type,
                GlobalVars.myMenu.canComment,
                GlobalVars.myMenu.typeExpanded,
                GlobalVars.myMenu.subtypes)
        menuTable.layoutManager?.onRestoreInstanceState(recyclerState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement IRestaurantFragmentListener; otherwise attaching fails
        // at once.
        if (context is IRestaurantFragmentListener) {
            listener = context
        } else {
            throw ClassCastException(context.toString()
                    + " must implement")
        }
    }

    override fun onResume() {
        super.onResume()
        GlobalVars.currentFragTag = "RESTAURANT_FRAG_TAG"
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            GlobalVars.currentFragTag = "RESTAURANT_FRAG_TAG"
        } else {
            // A notification left up when the fragment is hidden is closed so that it does not
            // remain on screen.
            if (notificationIsUp) {
                closeView(orderNotification)
            }
        }
    }

    internal fun twoButtonNotification(rightButtonClick: () -> Unit,
                                       leftButtonClick: () -> Unit) {
        // This function sets up the two button notification bar.  The right and left
        // button actions are passed in through the method arguments.

        progressBar.visibility = View.GONE
        // Each call replaces the earlier listeners, so only the latest lambdas run.
        twoButtonPopUp.rightButton.setOnClickListener { rightButtonClick() }
        twoButtonPopUp.leftButton.setOnClickListener { leftButtonClick() }
        val popupViewHeight = twoButtonPopUp.setUpHeights()
        val popupAnimator = ObjectAnimator.ofFloat(
                twoButtonPopUp, "translationY", -popupViewHeight.toFloat())
        popupAnimator.interpolator = DecelerateInterpolator()
        popupAnimator.duration = 250
        popupAnimator.start()
    }

    interface IRestaurantFragmentListener {
        fun orderPlaced()
        fun switchRestaurantToOrders()
    }

    internal fun doNothing() {
        //This function only hides the progress view.
        progressView.visibility = View.GONE
    }

    internal fun openOneButtonPopup() {
        // This function sets up and animates the one button popup.
        val popupViewHeight = oneButtonPopUp.setUpHeights()
        orderSummaryBlurCover.isClickable = true
        orderSummaryBlurCover.isFocusable = true
        val popupAnimator = ObjectAnimator.ofFloat(
                oneButtonPopUp, "translationY", -popupViewHeight.toFloat())
        // The progress bar is hidden only when the progress view is showing; the progress view
        // itself stays visible.
        if (progressView.visibility == View.VISIBLE) {
            progressBar.visibility = View.GONE
        }
        val alphaAnim = ValueAnimator.ofFloat(0f, 0.7f)
        alphaAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val alpha = animation.animatedValue as Float
                orderSummaryBlurCover.alpha = alpha
            }
        })
        val summaryBlurCoverAnimator =
                ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY",
                        -popupViewHeight.toFloat())
        val animatorSet = AnimatorSet()
        // No click listener is set here, so a tap on the cover runs whichever listener was set
        // last.
        animatorSet.playTogether(popupAnimator, alphaAnim, summaryBlurCoverAnimator)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250
        animatorSet.start()
    }
}
