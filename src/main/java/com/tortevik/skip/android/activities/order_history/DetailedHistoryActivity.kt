/*
 * Shows one completed order taken from the global myCompletedOrders list: its header, total,
 * refund status, date, time, reference and service type, with the line items handed to a presenter
 * and shown in a RecyclerView. onCreate sizes the views in code, wires the back and receipt
 * buttons, and creates the presenter. It then either reads the order index from the launching
 * intent or, when the global pushReroute flag is set, refetches completed orders and looks up the
 * order whose qrCode equals selectedQrCode. setupIndexDependentViews reads every field through
 * clickedIndex, so the index must be valid before it runs. Resending a receipt runs a use case on
 * an IO dispatcher and answers on the main thread with a sliding notification, or with a retry
 * popup that shares progressView and progressBar with the order fetch.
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
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SendReceiptUseCase
import com.tortevik.skip.android.globals.GlobalVars.Companion.myCompletedOrders
import com.tortevik.skip.android.globals.GlobalVars.Companion.pushReroute
import com.tortevik.skip.android.globals.GlobalVars.Companion.selectedQrCode
import com.tortevik.skip.android.globals.GlobalVars.Companion.softBottomNavHeight
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.RefundedOrderContentModel
import com.tortevik.skip.android.pop_up_views.NotificationPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.android.recyclerview.AdapterDelegateManager
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.item.DetailedHistoryRepoDelegate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DetailedHistoryActivity : BaseActivity(),
                                DetailedHistoryContract.IView,
                                SkipAPI.IMyCompletedOrdersListener
{
    // getLayoutId returns this value; setLayoutId replaces it, so a later call to getLayoutId sees
    // the new layout resource.
    private var layoutId = R.layout.activity_detailed_history
    override fun getLayoutId(): Int = layoutId
    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }
    // Position in myCompletedOrders of the order on screen. It comes from the intent extra
    // (default 0) or from the qrCode lookup in onCompletedOrdersReady, and an index outside the
    // list throws in setupIndexDependentViews.
    private var clickedIndex = 0
    private val layoutFunctions = LayoutFunctions()
    private val networkFunctions = SkipAPI()
    // Called like a function in resendReceipt with the order's qrCode, returning a Result that is
    // either Success or Error.
    private var sendReceipt: SendReceiptUseCase = Injection.provideSendReceiptUseCase()

    // Assigned only through setPresenter and used at the end of setupIndexDependentViews, so it
    // must be set before that method first runs.
    private lateinit var presenter: DetailedHistoryContract.IPresenter

    private lateinit var dummyMarginBox: View
    private lateinit var detailedHistoryTopBar: RelativeLayout
    private lateinit var detailedHistoryBackButton: ImageButton
    private lateinit var detailedHistoryTitle: TextView
    private lateinit var detailedHistoryCompanyTitle: TextView
    private lateinit var detailedHistoryCompanyAddress: TextView
    private lateinit var detailedHistoryTotalRow: RelativeLayout
    private lateinit var detailedHistoryTotalText: TextView
    private lateinit var detailedHistoryNumOfItems: TextView
    private lateinit var detailedHistoryTotalPrice: TextView
    private lateinit var detailedHistoryOrderStatus: TextView
    private lateinit var detailedHistoryCashierRow: RelativeLayout
    private lateinit var detailedHistoryStation: TextView
    private lateinit var detailedHistoryDate: TextView
    private lateinit var detailedHistoryRefRow: RelativeLayout
    private lateinit var detailedHistoryTime: TextView
    private lateinit var detailedHistoryReference: TextView
    private lateinit var detailedHistoryType: TextView
    private lateinit var detailedHistoryReceiptButton: TextView
    private lateinit var tableDividerTop: View
    private lateinit var tableDividerBot: View
    private lateinit var detailedHistoryTable: RecyclerView

    lateinit var twoButtonPopUp: TwoButtonPopUp
    // Slide distance for twoButtonPopUp, refreshed from setUpHeights each time the popup text is
    // set, because the height depends on that text.
    var popUpHeight = 0
    lateinit var notificationPopUp: NotificationPopUp
    // Slide distance for notificationPopUp, measured once in onCreate after its title and message
    // are set.
    var notificationHeight = 0
    lateinit var progressView: RelativeLayout
    lateinit var progressBar: ProgressBar

    // SupervisorJob lets one failed child coroutine fail without cancelling the scope, and
    // onDestroy cancels the job so no receipt result reaches destroyed views.
    private val job = SupervisorJob()
    private val provider = Injection.provideCoroutinesDispatcherProvider()
    // Coroutines start on the main dispatcher unless a launch names another, as resendReceipt
    // does.
    private val scope = CoroutineScope(job + provider.main)


//Lifecycle Methods ----------------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        dummyMarginBox = findViewById<View>(R.id.detailed_history_marginBox)
        // softBottomNavHeight is truncated to whole pixels, so the spacer's height matches the
        // global value that softBottomNavHeight holds.
        dummyMarginBox.layoutParams.height = softBottomNavHeight.toInt()

        detailedHistoryTopBar = findViewById<RelativeLayout>(R.id.detailed_history_top_bar)
        layoutFunctions.setViewHeight(detailedHistoryTopBar, 64)

        detailedHistoryBackButton = findViewById<ImageButton>(R.id.detailed_history_back_button)
        layoutFunctions.setViewWidth(this, detailedHistoryBackButton, 64)
        layoutFunctions.setPadding(this, detailedHistoryBackButton, 20, 20, 20, 20)
        detailedHistoryBackButton.setOnClickListener{
            // Only the exact extra "main" routes back to MainActivity; a missing or different
            // extra just finishes this activity.
            if(intent.getStringExtra("FROM_TO_DETAILED_HISTORY") == "main")
            {
                val mainIntent = Intent(this, MainActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and
                // removes the activities above it, instead of stacking a new copy.
                mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                mainIntent.putExtra("FROM_DETAILED_HISTORY", true)
                startActivity(mainIntent)
            }
            else
            {
                finish()
            }
            // Runs on both branches, so the back transition always slides left.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        detailedHistoryTitle = findViewById<TextView>(R.id.detailed_history_title)
        layoutFunctions.setViewWidth(this, detailedHistoryTitle, 182)
        layoutFunctions.setViewHeight(detailedHistoryTitle, 28)
        detailedHistoryCompanyTitle = findViewById<TextView>(R.id.detailed_history_company_title)
        detailedHistoryCompanyAddress = findViewById<TextView>(R.id.detailed_history_company_address)
        layoutFunctions.setViewHeight(detailedHistoryCompanyAddress, 21)
        layoutFunctions.setTranslationY(detailedHistoryCompanyAddress, -12)

        detailedHistoryTotalRow = findViewById<RelativeLayout>(R.id.detailed_history_total_row)
        layoutFunctions.setViewHeight(detailedHistoryTotalRow, 32)
        layoutFunctions.setMargins(this, detailedHistoryTotalRow, 16, 8, 16, 0)
        detailedHistoryTotalText = findViewById<TextView>(R.id.detailed_history_total_text)
        layoutFunctions.setViewWidth(this, detailedHistoryTotalText, 56)
        detailedHistoryNumOfItems = findViewById<TextView>(R.id.detailed_history_numOfItems)
        layoutFunctions.setMargins(this, detailedHistoryNumOfItems, 4, 0, 0, 0)
        detailedHistoryTotalPrice = findViewById<TextView>(R.id.detailed_history_total_price)
        layoutFunctions.setViewWidth(this, detailedHistoryTotalPrice, 144)

        detailedHistoryOrderStatus = findViewById<TextView>(R.id.detailed_history_order_status)
        layoutFunctions.setViewHeight(detailedHistoryOrderStatus, 20)
        layoutFunctions.setMargins(this, detailedHistoryOrderStatus, 16, 54, 16, 0)
        // INVISIBLE still takes up layout space, so the rows below keep their place when
        // setupIndexDependentViews later shows a status.
        detailedHistoryOrderStatus.visibility = View.INVISIBLE

        detailedHistoryCashierRow = findViewById<RelativeLayout>(R.id.detailed_history_cashier_row)
        layoutFunctions.setViewHeight(detailedHistoryCashierRow, 20)
        layoutFunctions.setMargins(this, detailedHistoryCashierRow, 16, 40, 16, 0)
        detailedHistoryStation = findViewById<TextView>(R.id.detailed_history_station)

        detailedHistoryDate = findViewById<TextView>(R.id.detailed_history_purchase_date)
        layoutFunctions.setViewWidth(this, detailedHistoryDate, 110)
        detailedHistoryRefRow = findViewById<RelativeLayout>(R.id.detailed_history_reference_row)
        layoutFunctions.setViewHeight(detailedHistoryRefRow, 20)
        layoutFunctions.setMargins(this, detailedHistoryRefRow, 16, 4, 16, 0)
        detailedHistoryTime = findViewById<TextView>(R.id.detailed_history_purchase_time)
        layoutFunctions.setViewWidth(this, detailedHistoryTime, 110)
        detailedHistoryReference = findViewById<TextView>(R.id.detailed_history_reference)
        detailedHistoryType = findViewById<TextView>(R.id.detailed_history_type)
        layoutFunctions.setViewHeight(detailedHistoryType, 20)
        layoutFunctions.setMargins(this, detailedHistoryType, 16, 4, 16, 0)

        detailedHistoryReceiptButton = findViewById<TextView>(R.id.detailed_history_receipt_button)
        layoutFunctions.setViewWidth(this, detailedHistoryReceiptButton, 120)
        layoutFunctions.setViewHeight(detailedHistoryReceiptButton, 44)
        layoutFunctions.setMargins(this, detailedHistoryReceiptButton, 0, 24, 0, 24)
        detailedHistoryReceiptButton.setOnClickListener{
            resendReceipt()
        }

        tableDividerTop = findViewById<View>(R.id.detailed_history_rv_divider_top)
        layoutFunctions.setViewHeight(tableDividerTop, 2)
        layoutFunctions.setMargins(this, tableDividerTop, 16, 8, 16, 0)
        tableDividerBot = findViewById<View>(R.id.detailed_history_rv_divider_bot)
        layoutFunctions.setViewHeight(tableDividerBot, 2)
        layoutFunctions.setMargins(this, tableDividerBot, 16, 0, 16, 0)

        detailedHistoryTable = findViewById<RecyclerView>(R.id.detailed_history_table)
        layoutFunctions.setMargins(this, detailedHistoryTable, 16, 0, 16, 0)
        val delegateManager = AdapterDelegateManager<List<Item>>()
        delegateManager.addDelegate(DetailedHistoryRepoDelegate())
        detailedHistoryTable.layoutManager = LinearLayoutManager(detailedHistoryTable.context)
        detailedHistoryTable.adapter = DetailedHistoryAdapter(delegateManager)
        // Fixed size tells RecyclerView that item changes do not resize the list itself, so
        // updateItems does not trigger a full relayout.
        detailedHistoryTable.setHasFixedSize(true)

        // The new presenter is not stored here. It must exist before either branch below, because
        // setupIndexDependentViews ends by calling presenter.
        DetailedHistoryPresenter(this)

        notificationPopUp = findViewById<NotificationPopUp>(R.id.detailed_history_notification)
        notificationPopUp.notificationTitle.setText(resources.getString(
            R.string.detailed_history_receipt_notification_title))
        notificationPopUp.notificationMessage.setText(resources.getString(
            R.string.detailed_history_receipt_notification_message))
        // setUpHeights is called after the texts are set, so the measured height fits this
        // message.
        notificationHeight = notificationPopUp.setUpHeights()

        twoButtonPopUp = findViewById<TwoButtonPopUp>(R.id.detailed_history_two_button_popup)

        progressView = findViewById<RelativeLayout>(R.id.detailed_history_progress_view)
        progressBar = findViewById<ProgressBar>(R.id.detailed_history_progress_bar)

        // A push-opened screen has no usable index in the intent, so the order is found again by
        // qrCode after a fresh fetch.
        if(pushReroute)
        {
            // The flag is cleared first, so a later normal opening of this screen uses the intent
            // index.
            pushReroute = false
            // progressView covers the empty screen until onCompletedOrdersReady hides it or shows
            // the retry popup.
            progressView.visibility = View.VISIBLE
            getCompletedOrders()
        }
        else
        {
            clickedIndex = intent.getIntExtra("ORDER_HISTORY_CLICKED_INDEX", 0)
            setupIndexDependentViews()
        }
    }

//Backend Functions ----------------------------------------------------------------------------------------------------

    private fun getCompletedOrders()
    {
        // Passes this activity as the listener, so the fetch reports back through
        // onCompletedOrdersReady.
        networkFunctions.getMyCompletedOrders(this)
    }
    // Callback from getMyCompletedOrders. On success myCompletedOrders is read as already
    // refreshed; on failure the retry popup offers another fetch.
    override fun onCompletedOrdersReady(success: Boolean)
    {
        if(success)
        {
            progressView.visibility = View.GONE
            //if index retrived by qrcode exists, move to it normally, else go back to previous activity
            if(myCompletedOrders.any{ it.qrCode == selectedQrCode})
            {
                // Every order whose qrCode matches sets clickedIndex and refills the views, so
                // with duplicate codes the last match is what stays on screen.
                for(i in myCompletedOrders.indices)
                {
                    if(myCompletedOrders[i].qrCode == selectedQrCode) {
                        clickedIndex = i
                        setupIndexDependentViews()
                    }
                }
            }
            else
            {
                // The pushed order is no longer in the completed list, so the screen closes with
                // the same slide as the back button.
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        }
        else
        {
            twoButtonPopUp.popupTitle.setText(getString(R.string.no_backend_response_title))
            twoButtonPopUp.popUpMessage.setText(getString(R.string.no_backend_response_message))
            twoButtonPopUp.rightButton.setText(getString(R.string.no_backend_response_btn))
            twoButtonPopUp.leftButton.setText(getString(R.string.no_backend_response_btn_left))
            // Measured after all four texts are set, since twoButtonNotification slides the popup
            // by this height.
            popUpHeight = twoButtonPopUp.setUpHeights()
            // The right button retries the fetch with progressView still up. The left button runs
            // doNothing, which only hides progressView and leaves the header empty.
            twoButtonNotification(this::getCompletedOrders, this::doNothing)
        }
    }

//Setup Functions ----------------------------------------------------------------------------------------------------

    private fun setupIndexDependentViews()
    {
        detailedHistoryCompanyTitle.setText(myCompletedOrders[clickedIndex].restaurantId)
        detailedHistoryCompanyAddress.setText(myCompletedOrders[clickedIndex].address)
        // A cancelled order skips the refund and item arithmetic entirely: its total is shown as
        // the zero string with its currency, its item count as 0, and its status as cancelled.
        if(myCompletedOrders[clickedIndex].orderReady == "cancelAck")
        {
            detailedHistoryTotalPrice.setText(
                resources.getString(R.string.detailed_history_total_zero,
                myCompletedOrders[clickedIndex].currency))
            detailedHistoryNumOfItems.setText(resources.getString(R.string.order_sum_numOfItems,
                0))
            detailedHistoryOrderStatus.visibility = View.VISIBLE
            detailedHistoryOrderStatus.setText(getString(R.string.detailed_history_order_status,
                getString(R.string.detailed_history_status_cancelled)))
        }
        else
        {
            var totalPrice = myCompletedOrders[clickedIndex].totalPrice

            // The order total minus every refund's priceRefunded. For example, a total of 1000
            // with refunds of 300 and 200 gives 500, shown as partially refunded; refunds summing
            // to 1000 give 0, shown as fully refunded. The null-or-empty check skips
            // the loop when there are no refunds.
            if (!myCompletedOrders[clickedIndex].refundContent.isNullOrEmpty())
            {
                for (i in myCompletedOrders[clickedIndex].refundContent!!.indices)
                {
                    totalPrice -= myCompletedOrders[clickedIndex].refundContent!![i].priceRefunded
                }
            }

            // For example, a total of 1000 with no refunds stays 1000 and equals the stored total,
            // so no status is shown. The status stays INVISIBLE rather than GONE so the layout
            // does not move.
            if(totalPrice == myCompletedOrders[clickedIndex].totalPrice)
            {
                detailedHistoryOrderStatus.visibility = View.INVISIBLE
            }
            else if(totalPrice == 0)
            {
                detailedHistoryOrderStatus.visibility = View.VISIBLE
                detailedHistoryOrderStatus.setText(getString(R.string.detailed_history_order_status,
                    getString(R.string.detailed_history_status_fully_refunded)))
            }
            else
            {
                detailedHistoryOrderStatus.visibility = View.VISIBLE
                detailedHistoryOrderStatus.setText(getString(R.string.detailed_history_order_status,
                    getString(R.string.detailed_history_status_partially_refunded)))
            }

            // The shown total is the refunded remainder, not the stored totalPrice, so a partially
            // refunded order of 1000 with 500 refunded shows 500.
            detailedHistoryTotalPrice.setText(
                resources.getString(
                    R.string.order_sum_total_price,
                    layoutFunctions.presentPrice(totalPrice),
                    myCompletedOrders[clickedIndex].currency
                )
            )

            var numOfItems = 0

            for (i in myCompletedOrders[clickedIndex].content.indices)
            {
                // modifiedItems is a string. When it is non-empty, it replaces numOfItems as this
                // line's quantity.
                val modifiedItems = myCompletedOrders[clickedIndex].content[i].modifiedItems
                val itemNumOfItems = myCompletedOrders[clickedIndex].content[i].numOfItems
                var numRefunded = 0

                // Every refund entry of this itemId adds to numRefunded, as every refund's
                // priceRefunded comes off the total above.
                if(!myCompletedOrders[clickedIndex].refundContent.isNullOrEmpty())
                {
                    for(j in myCompletedOrders[clickedIndex].refundContent!!.indices)
                    {
                        if(myCompletedOrders[clickedIndex].refundContent!![j].itemId == myCompletedOrders[clickedIndex].content[i].itemId)
                        {
                            numRefunded += myCompletedOrders[clickedIndex].refundContent!![j].numRefunded.toInt()
                        }
                    }
                }

                // For example, numOfItems 3 with one unit refunded adds 2. modifiedItems "5" with
                // 2 refunded adds 3, and modifiedItems "0" adds nothing. A non-numeric
                // modifiedItems throws NumberFormatException in toInt.
                if (modifiedItems.isEmpty())
                {
                    numOfItems += (itemNumOfItems - numRefunded)
                }
                else if(myCompletedOrders[clickedIndex].content[i].modifiedItems != "0")
                {
                    numOfItems += (myCompletedOrders[clickedIndex].content[i].modifiedItems.toInt() -
                            numRefunded)
                }
            }

            detailedHistoryNumOfItems.setText(resources.getString(R.string.order_sum_numOfItems,
                numOfItems))
        }
        // Station, date, time, reference and type are filled for cancelled and normal orders
        // alike.
        detailedHistoryStation.setText(resources.getString(R.string.detailed_history_register_title,
            myCompletedOrders[clickedIndex].station))
        // The first ten characters of the timestamp are the date and characters 11 to 15 are the
        // time, so a timestamp shorter than 16 characters throws StringIndexOutOfBoundsException.
        detailedHistoryDate.setText(myCompletedOrders[clickedIndex].orderTimeStamp.subSequence(0,10))
        detailedHistoryTime.setText(myCompletedOrders[clickedIndex].orderTimeStamp.subSequence(11,16))
        // takeLast(4) shows the last four characters of the qrCode, or the whole code if it is
        // shorter.
        detailedHistoryReference.setText(resources.getString(
            R.string.detailed_history_reference_title, myCompletedOrders[clickedIndex].qrCode.takeLast(4)))
        // takeAway is checked first, so an order with both flags set to 1 is labelled as takeaway.
        if(myCompletedOrders[clickedIndex].takeAway == 1)
        {
            detailedHistoryType.setText(getString(R.string.order_detail_type,
                getString(R.string.order_detail_type_takeaway)))
        }
        else if(myCompletedOrders[clickedIndex].tableService == 1)
        {
            detailedHistoryType.setText(getString(R.string.order_detail_type,
                getString(R.string.order_detail_type_tableService,
                    myCompletedOrders[clickedIndex].tableNumber)))
        }
        else
        {
            // GONE removes the row's space when the order is neither takeaway nor table service.
            detailedHistoryType.visibility = View.GONE
        }
        // Called after every header view is filled, so the presenter receives the same index used
        // above for the item list.
        presenter.onDetailedHistoryInitiated(clickedIndex)
    }

    // Also passed as the retry action of its own error popup, so each retry runs this whole method
    // again from the progress overlay.
    fun resendReceipt()
    {
        progressView.visibility = View.VISIBLE
        // The receipt request runs on the IO dispatcher, and only the result handling moves back
        // to main, because it touches views.
        scope.launch(provider.io)
        {
            // clickedIndex is read when the coroutine runs, so it names the order on screen at the
            // time of the tap.
            val result = sendReceipt(myCompletedOrders[clickedIndex].qrCode)
            withContext(provider.main)
            {
                when(result)
                {
                    is Result.Success ->
                    {
                        // At 500 ms the spinner hides and the notification slides up by its
                        // measured height over 300 ms. At 2500 ms it slides back to 0, the spinner
                        // is restored for the next use, and progressView is hidden.
                        Handler().postDelayed({
                            progressBar.visibility = View.GONE

                            val animator = ObjectAnimator.ofFloat(
                                notificationPopUp, "translationY", -notificationHeight.toFloat())
                            animator.interpolator = DecelerateInterpolator()
                            animator.duration = 300
                            animator.start()

                        }, 500)
                        Handler().postDelayed({
                            val animator = ObjectAnimator.ofFloat(notificationPopUp, "translationY", 0f)
                            animator.interpolator = DecelerateInterpolator()
                            animator.duration = 300
                            animator.start()

                            progressBar.visibility = View.VISIBLE
                            progressView.visibility = View.GONE
                        }, 2500)
                    }
                    is Result.Error ->
                    {
                        println(result.ex)
                        twoButtonPopUp.popupTitle.setText(getString(R.string.no_backend_response_title))
                        twoButtonPopUp.popUpMessage.setText(getString(R.string.no_backend_response_message))
                        twoButtonPopUp.rightButton.setText(getString(R.string.no_backend_response_btn))
                        twoButtonPopUp.leftButton.setText(getString(R.string.no_backend_response_btn_left))
                        popUpHeight = twoButtonPopUp.setUpHeights()
                        // The right button retries the receipt and the left button hides
                        // progressView via doNothing.
                        twoButtonNotification(this@DetailedHistoryActivity::resendReceipt, this@DetailedHistoryActivity::doNothing)
                    }
                    else ->
                    {
                        println("this should not happen")
                    }
                }
            }
        }
    }

//Functionality ----------------------------------------------------------------------------------------------------

    override fun setPresenter(presenter: DetailedHistoryContract.IPresenter)
    {
        this.presenter = presenter
    }

    // The cast holds because onCreate installs a DetailedHistoryAdapter before the presenter is
    // created.
    override fun showDetailedHistory(items: List<Item>)
    {
        (detailedHistoryTable.adapter as DetailedHistoryAdapter).updateItems(items)
    }

    // popUpHeight must be set by setUpHeights before this call, since it is the slide-in distance.
    // onRightClick runs on the right button and onLeftClick on the left.
    fun twoButtonNotification(onRightClick: () -> Unit, onLeftClick: () -> Unit)
    {
        // The spinner hides while the popup is up, but progressView stays visible behind it until
        // an action hides it.
        progressBar.visibility = View.GONE

        twoButtonPopUp.rightButton.setOnClickListener{
            // The first tap removes both listeners, so a double tap cannot run the action twice
            // nor the other button's action as well.
            twoButtonPopUp.rightButton.setOnClickListener(null)
            twoButtonPopUp.leftButton.setOnClickListener(null)
            // translationY 0 returns the popup to its resting place, the reverse of the slide by
            // -popUpHeight below.
            val animator = ObjectAnimator.ofFloat(twoButtonPopUp, "translationY", 0f)
            animator.interpolator = DecelerateInterpolator()
            animator.duration = 250
            animator.start()
            // The spinner returns at 250 ms, when the slide-out ends, and the chosen action runs
            // at 1000 ms.
            Handler().postDelayed({
                progressBar.visibility = View.VISIBLE
            }, 250)
            Handler().postDelayed({
                onRightClick()
            }, 1000)
        }
        twoButtonPopUp.leftButton.setOnClickListener{
            twoButtonPopUp.leftButton.setOnClickListener(null)
            twoButtonPopUp.rightButton.setOnClickListener(null)
            val animator = ObjectAnimator.ofFloat(twoButtonPopUp, "translationY", 0f)
            animator.interpolator = DecelerateInterpolator()
            animator.duration = 250
            animator.start()
            Handler().postDelayed({
                progressBar.visibility = View.VISIBLE
            }, 250)
            Handler().postDelayed({
                onLeftClick()
            }, 1000)
        }

        // The popup slides up by its measured height over 250 ms. The buttons are already wired by
        // this point, so the popup can act as soon as it appears.
        val twoButtonAnimator = ObjectAnimator.ofFloat(twoButtonPopUp, "translationY", -popUpHeight.toFloat())
        twoButtonAnimator.interpolator = DecelerateInterpolator()
        twoButtonAnimator.duration = 250
        twoButtonAnimator.start()
    }

    // Left-button action of both popups. It only hides progressView and leaves the screen as it
    // stands.
    fun doNothing()
    {
        progressView.visibility = View.GONE
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Cancelling after super.onDestroy stops a pending receipt coroutine before its
        // main-thread block runs, so it does not update the views of a destroyed activity.
        job.cancel()
    }
}
