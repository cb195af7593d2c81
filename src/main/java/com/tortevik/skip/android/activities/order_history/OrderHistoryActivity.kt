/*
 * Shows the signed-in user's completed orders in a list and opens one order's detail screen on
 * tap. onCreate sizes the header views, connects the RecyclerView to an OrderHistoryAdapter whose
 * row delegate reports clicks back here, and calls getOrders when GlobalVars.loggedInUser is
 * non-empty. getOrders shows the progress view and asks SkipAPI for the orders, with this activity
 * as listener. onCompletedOrdersReady then reads GlobalVars.myCompletedOrders, computes each
 * order's total and fills the adapter. A failure, either no connectivity or an unsuccessful
 * callback, shows the one-button popup, whose button retries getOrders.
 */
package com.tortevik.skip.android.activities.order_history

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.recyclerview.AdapterDelegateManager
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.item.OrderHistoryRepoDelegate
import com.tortevik.skip.android.recyclerview.item.OrderHistoryRepoItem

class OrderHistoryActivity : BaseActivity(), SkipAPI.IMyCompletedOrdersListener, OrderHistoryRepoDelegate.IClickListener {

    /**
     * Layout resource id returned by getLayoutId; setLayoutId replaces it.
     */
    private var layoutId = R.layout.activity_order_history

    override fun getLayoutId(): Int = layoutId

    override fun setLayoutId(layoutId: Int) {

        this.layoutId = layoutId

    }

    private val layoutFunctions = LayoutFunctions()
    /**
     * SkipAPI instance used both for the connectivity check and for the completed-orders request
     * that calls back into this activity.
     */
    private val networkFunctions = SkipAPI()

    private lateinit var orderHistoryTopBar: RelativeLayout
    private lateinit var orderHistoryBackButton: ImageButton
    private lateinit var orderHistoryTitle: TextView
    private lateinit var orderHistoryTitleDivider: View
    private lateinit var orderHistoryTable: RecyclerView

    private lateinit var progressView : RelativeLayout
    private lateinit var progressBar : ProgressBar
    private lateinit var notificationPopup : OneButtonPopUp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        orderHistoryTopBar = findViewById(R.id.order_history_top_bar)
        layoutFunctions.run { setViewHeight(orderHistoryTopBar, 64) }

        orderHistoryBackButton = findViewById(R.id.order_history_back_button)
        layoutFunctions.run { setViewWidth(this@OrderHistoryActivity, orderHistoryBackButton, 64) }
        layoutFunctions.run { setPadding(this@OrderHistoryActivity, orderHistoryBackButton, 20, 20, 20, 20) }
        // The back button only finishes this activity, returning to whatever screen launched it.
        orderHistoryBackButton.setOnClickListener { finish() }

        orderHistoryTitle = findViewById(R.id.order_history_title)
        layoutFunctions.run { setViewWidth(this@OrderHistoryActivity, orderHistoryTitle, 182) }
        layoutFunctions.run { setViewHeight(orderHistoryTitle, 28) }

        orderHistoryTitleDivider = findViewById(R.id.order_history_vertical_divider_top)
        layoutFunctions.run { setViewHeight(orderHistoryTitleDivider, 3) }

        orderHistoryTable = findViewById(R.id.order_history_table)
        val delegateManager = AdapterDelegateManager<List<Item>>()
        // The delegate receives this activity as its click listener, so row taps arrive in
        // onItemClick.
        delegateManager.addDelegate(OrderHistoryRepoDelegate(this))
        orderHistoryTable.layoutManager = LinearLayoutManager(orderHistoryTable.context)
        orderHistoryTable.adapter = OrderHistoryAdapter(delegateManager)
        // Fixed size lets the RecyclerView skip re-measuring itself when updateItems swaps the
        // contents.
        orderHistoryTable.setHasFixedSize(true)

        notificationPopup = findViewById(R.id.order_history_popup)
        progressView = findViewById(R.id.order_history_progress_view)
        progressBar = findViewById(R.id.order_history_progress_bar)

        // Without a logged-in user no request is made and the list stays empty.
        if(!GlobalVars.loggedInUser.isNullOrEmpty()) { //not null or empty
            getOrders()
        }

    }

    override fun onCompletedOrdersReady(success: Boolean) {
        //update list of restaurant orders here
        if(success) {
            // Each order gets one total: the sum of its content itemPrice values minus each
            // refundContent priceRefunded, or 0 when orderReady is "cancelAck". For example, items
            // of 500 and 300 with one refund of 200 give 600, and the same order cancelled gives
            // 0.
            val orderHistoryTotals : MutableList<Int> = mutableListOf()
            for (x in 0 until GlobalVars.myCompletedOrders.size) {
                var sum = 0
                for(i in 0 until GlobalVars.myCompletedOrders[x].content.size) {
                    sum += GlobalVars.myCompletedOrders[x].content[i].itemPrice
                }
                // refundContent may be null or empty, so the refund loop is skipped in that case.
                if(!GlobalVars.myCompletedOrders[x].refundContent.isNullOrEmpty()) {
                    for(q in 0 until GlobalVars.myCompletedOrders[x].refundContent!!.size) {
                        sum -= GlobalVars.myCompletedOrders[x].refundContent!![q].priceRefunded
                    }
                }
                if(GlobalVars.myCompletedOrders[x].orderReady == "cancelAck") {
                    orderHistoryTotals.add(0)
                } else {
                    orderHistoryTotals.add(sum)
                }
            }
            // Totals were built in the same order as myCompletedOrders, so orderHistoryTotals[x]
            // belongs to order x.
            val orderHistoryItems : MutableList<OrderHistoryRepoItem> = mutableListOf()
            for (x in 0 until GlobalVars.myCompletedOrders.size) {
                val viewModel = OrderHistoryRepoItem.ViewModel(
                        GlobalVars.myCompletedOrders[x].restaurantId, GlobalVars.myCompletedOrders[x].orderTimeStamp, orderHistoryTotals[x], GlobalVars.myCompletedOrders[x].currency
                )
                orderHistoryItems.add(OrderHistoryRepoItem(viewModel))
            }
            // The cast relies on onCreate having installed an OrderHistoryAdapter.
            val myOrdersAdapter = orderHistoryTable.adapter as OrderHistoryAdapter
            myOrdersAdapter.updateItems(orderHistoryItems)
            // The progress overlay is hidden only on success; on failure it stays up behind the
            // popup.
            progressView.visibility = View.GONE
        } else {
            //No backend response
            notificationPopup.popUpTitle.text = getString(R.string.no_backend_response_title)
            notificationPopup.popUpMessage.text = getString(R.string.no_backend_response_message)
            notificationPopup.popUpButton.text = getString(R.string.no_backend_response_btn)
            // The popup button retries the whole fetch, which can show this same popup again.
            oneButtonNotification {
                this.getOrders()
            }
        }
    }

    private fun getOrders() {
        // Shown before either branch runs, so it remains visible behind the popup when offline.
        progressView.visibility = View.VISIBLE
        // When offline, no request is sent and onCompletedOrdersReady is not called.
        if (networkFunctions.checkConnectivity(this)) {
            networkFunctions.getMyCompletedOrders(this)
        } else {
            //No Network
            notificationPopup.popUpTitle.text = getString(R.string.no_network_title)
            notificationPopup.popUpMessage.text = getString(R.string.no_network_message)
            notificationPopup.popUpButton.text = getString(R.string.no_network_btn)
            oneButtonNotification{
                this.getOrders()
            }
        }
    }

    /**
     * Opens DetailedHistoryActivity for the tapped row, passing its position and the "history"
     * source as extras, then plays a right-to-left slide.
     */
    override fun onItemClick(clickedIndex: Int) {
        progressView.visibility = View.GONE
        val detailedIntent = Intent(this,DetailedHistoryActivity::class.java)
        detailedIntent.putExtra("FROM_TO_DETAILED_HISTORY","history")
        detailedIntent.putExtra("ORDER_HISTORY_CLICKED_INDEX",clickedIndex)
        startActivity(detailedIntent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Shows the notification popup and arms its button to run popupAction. After a press, the
     * popup animates back to translationY 0 over 250 ms, the progress bar reappears at 250 ms and
     * the action runs at 1000 ms.
     */
    private fun oneButtonNotification(popupAction : () -> Unit) {
        // The progress bar stays hidden while the popup is on screen.
        progressBar.visibility = View.GONE
        notificationPopup.popUpButton.setOnClickListener {
            //Remove the button click listener temporarily so that the user doesn't double click it.
            notificationPopup.popUpButton.setOnClickListener(null)
            val notificationUpAnim = ObjectAnimator.ofFloat(notificationPopup, "translationY", 0f).apply {
                interpolator = DecelerateInterpolator()
                duration = 250L
            }
            notificationUpAnim.start()
            //Show the progress bar after the notification fully slides away (hence the 250 millisecond delay), then run the action
            Handler().postDelayed({
                progressBar.visibility = View.VISIBLE
            }, 250L)
            Handler().postDelayed({
                popupAction()
            }, 1000L)
        }
        //Slide down the notification
        val popUpHeight = notificationPopup.setUpHeights()
        // Moves the popup to a translationY of minus the height that setUpHeights returns; the
        // button handler later animates it back to 0.
        val notificationDownAnim = ObjectAnimator.ofFloat(notificationPopup, "translationY", -popUpHeight.toFloat()).apply {
            interpolator = DecelerateInterpolator()
            duration = 250L
        }
        notificationDownAnim.start()
    }


}
