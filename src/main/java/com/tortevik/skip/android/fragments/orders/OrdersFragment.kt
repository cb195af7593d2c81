/*
 * Shows the user's ready, ongoing and cancelled orders in three lists, each filled from the
 * matching order list in GlobalVars, and sizes titles, dividers and containers through
 * LayoutFunctions. onCreateView records the fragment tag and screen width, then setupViews wires
 * every view, hides empty sections and clears notifications. A one-shot layout listener then
 * positions the history button using MainActivity's bottomNavView. A row click turns the row index
 * into that order's qrCode, stores it in GlobalVars.selectedQrCode and tells the host through
 * IOrdersFragmentListener, which onAttach captures.
 */
package com.tortevik.skip.android.fragments.orders

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.activities.order_history.OrderHistoryActivity
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions

class OrdersFragment : Fragment(),
    OrdersReadyAdapter.IReadyClickListener,
    OrdersOngoingAdapter.IOngoingClickListener,
    OrdersCancelledAdapter.ICancelledClickListener {

    private val layoutFunctions = LayoutFunctions()
    /**
     * Stays 0 until onCreateView reads the display width, which happens before setupViews uses it
     * for the ongoing adapter and the button margin.
     */
    private var screenWidth: Int = 0
    /**
     * Assigned in onAttach, so it is set before any row click can reach showOrderDetails.
     */
    private lateinit var listener: IOrdersFragmentListener
    private lateinit var readyTitle: TextView
    private lateinit var rvReady: RecyclerView
    private lateinit var ongoingTitle: TextView
    private lateinit var rvOngoing: RecyclerView
    private lateinit var cancelledContainer: RelativeLayout
    private lateinit var cancelledTitle: TextView
    private lateinit var rvCancelled: RecyclerView
    private lateinit var orderScrollView: ScrollView
    private lateinit var orderHistoryBtn:TextView
    private lateinit var readyDivider: View
    private lateinit var ongoingContainer: RelativeLayout
    private lateinit var ongoingDivider: View
    private lateinit var cancelledDivider: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_orders, container, false)

        GlobalVars.currentFragTag = "ORDERS_FRAG_TAG"

        val displayMetrics = root.resources.displayMetrics
        // This must run before setupViews, because OrdersOngoingAdapter and the layout listener
        // both read screenWidth.
        screenWidth = displayMetrics.widthPixels

        setupViews(root)

        return root
    }

    private fun setupViews(view: View) {

        // Offsets the whole content below the toolbar and above the bottom navigation bar, using
        // heights stored in GlobalVars.
        val params = view.layoutParams as (ViewGroup.MarginLayoutParams)
        params.setMargins(0, GlobalVars.appToolBarHeight, 0, GlobalVars.bottomNavViewHeight)
        view.layoutParams = params

        ongoingContainer = view.findViewById(R.id.order_ongoing_container)
        layoutFunctions.setMargins(view.context, ongoingContainer, 0, 20, 0, 0)
        // Both containers start hidden and are shown further down only when their order list has
        // entries; the ready section has no such toggle and is always shown.
        ongoingContainer.visibility = View.GONE
        cancelledContainer = view.findViewById(R.id.order_cancelled_container)
        layoutFunctions.setMargins(view.context, cancelledContainer, 0, 20, 0, 0)
        cancelledContainer.visibility = View.GONE


        readyTitle = view.findViewById(R.id.rv_ready_title)
        layoutFunctions.setViewHeight(readyTitle, 62)
        layoutFunctions.setMargins(view.context, readyTitle, 16, 0, 16, 0)
        ongoingTitle = view.findViewById(R.id.rv_ongoing_title)
        layoutFunctions.setViewHeight(ongoingTitle, 62)
        layoutFunctions.setMargins(view.context, ongoingTitle, 16, 0, 16, 0)
        cancelledTitle = view.findViewById(R.id.rv_cancelled_title)
        layoutFunctions.setViewHeight(cancelledTitle, 62)
        layoutFunctions.setMargins(view.context, cancelledTitle, 16, 0, 16, 0)


        readyDivider = view.findViewById(R.id.ready_divider)
        layoutFunctions.setViewHeight(readyDivider, 3)
        layoutFunctions.setTranslationY(readyDivider, 0)

        ongoingDivider = view.findViewById(R.id.ongoing_divider)
        layoutFunctions.setViewHeight(ongoingDivider, 3)
        layoutFunctions.setTranslationY(ongoingDivider, 0)

        cancelledDivider = view.findViewById(R.id.cancelled_divider)
        layoutFunctions.setViewHeight(cancelledDivider, 3)
        layoutFunctions.setTranslationY(cancelledDivider, 0)


        orderScrollView = view.findViewById(R.id.order_scrollview)

        rvReady = view.findViewById(R.id.rv_ready)
        layoutFunctions.setTranslationY(rvReady, 0)
        rvReady.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = OrdersReadyAdapter(this@OrdersFragment)
            // Only the ready and ongoing lists set fixed size; the cancelled list does not.
            setHasFixedSize(true)
        }

        rvOngoing = view.findViewById(R.id.rv_ongoing)
        layoutFunctions.setTranslationY(rvOngoing, 0)
        rvOngoing.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = OrdersOngoingAdapter(this@OrdersFragment,screenWidth)
            setHasFixedSize(true)
        }

        rvCancelled = view.findViewById(R.id.rv_cancelled)
        layoutFunctions.setTranslationY(rvCancelled, 0)
        rvCancelled.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = OrdersCancelledAdapter(this@OrdersFragment)
        }

        (rvReady.adapter as OrdersReadyAdapter).updateItems(GlobalVars.myReadyOrders)
        (rvOngoing.adapter as OrdersOngoingAdapter).updateItems(GlobalVars.myPendingOrders)
        (rvCancelled.adapter as OrdersCancelledAdapter).updateItems(GlobalVars.myCancelledOrders)

        // Shows the ongoing section only when there are pending orders, so an empty list leaves no
        // title or divider on screen.
        if (GlobalVars.myPendingOrders.isNotEmpty()) {
            ongoingContainer.visibility=View.VISIBLE
        } else {
            ongoingContainer.visibility=View.GONE
        }
        if (GlobalVars.myCancelledOrders.isNotEmpty()) {
            cancelledContainer.visibility=View.VISIBLE
        } else {
            cancelledContainer.visibility=View.GONE
        }

        orderHistoryBtn = view.findViewById(R.id.order_history_shortcut_btn)
        layoutFunctions.setViewWidth(view.context, orderHistoryBtn, 130)
        // The value returned here is kept and used below as the button's height when working out
        // its bottom edge.
        val orderHistoryBtnHeight = layoutFunctions.setViewHeight(orderHistoryBtn, 56)
        orderHistoryBtn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent(context, OrderHistoryActivity::class.java)
                startActivity(intent)
            }
        })

        // After the first layout, push the history button down so its bottom meets the bottom navigation bar
        orderScrollView.getViewTreeObserver().addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Removing the listener first makes this run once; otherwise the layoutParams
                // change at the end would trigger another layout pass and recompute the margin
                // again.
                orderScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this)

                // Requires the host to be MainActivity for bottomNavView; any other host makes
                // this cast throw.
                val mActivity = activity as MainActivity
                val locationBottomNav: IntArray = intArrayOf(0, 0)
                mActivity.bottomNavView.getLocationOnScreen(locationBottomNav)
                val bottomNavYPos = locationBottomNav[1]
                val locationObject: IntArray = intArrayOf(0, 0)
                orderHistoryBtn.getLocationOnScreen(locationObject)
                val objectYPos = locationObject[1]
                val objectBottom = objectYPos + orderHistoryBtnHeight
                val params = orderHistoryBtn.layoutParams as (ViewGroup.MarginLayoutParams)

                // If the button ends above the nav bar, the gap becomes the top margin, for
                // example nav top 1700 and button bottom 1500 give 200. Otherwise the top margin
                // scales 16 against a reference height of 790, so 2370 gives 48. The left margin
                // scales 16 against a width of 375, so 1080 gives 46.
                if (objectBottom < bottomNavYPos) {
                    params.setMargins((16 * screenWidth/ 375f).toInt(), bottomNavYPos - objectBottom, 0, 0)
                } else {
                    params.setMargins((16 * screenWidth/ 375f).toInt(), (16 * GlobalVars.actualScreenHeight/ 790f).toInt(), 0, 0)
                }
                orderHistoryBtn.layoutParams = params
            }
        })

        // Clears every notification this app has posted each time the view is built, except when
        // the stored category is "refunded".
        if (GlobalVars.notificationCategory != "refunded") {
            val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as (NotificationManager)
            notificationManager.cancelAll()
        }

    }

    override fun onReadyItemClick(index: Int) {
        // The adapter was given this same list, so a row position matches an index here; an index
        // outside the list would throw.
        showOrderDetails(GlobalVars.myReadyOrders.map { it.qrCode }[index])
    }
    override fun onOngoingItemClick(index: Int) {
        showOrderDetails(GlobalVars.myPendingOrders.map { it.qrCode }[index])
    }
    override fun onCancelledItemClick(index: Int) {
        showOrderDetails(GlobalVars.myCancelledOrders.map { it.qrCode }[index])
    }

    /**
     * Fails fast with ClassCastException when the hosting context does not implement
     * IOrdersFragmentListener, so listener is never left unset after attach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        (context as? IOrdersFragmentListener)?.let {
            listener = it
        } ?: throw ClassCastException("$context must implement")
    }

    private fun showOrderDetails(selectedQrCode:String) {
        // The code is stored before the callback so the host can read GlobalVars.selectedQrCode
        // when handling onOrderClick.
        GlobalVars.selectedQrCode = selectedQrCode
        listener.onOrderClick()
    }

    /**
     * Implemented by the host activity to open the order details for GlobalVars.selectedQrCode.
     */
    interface IOrdersFragmentListener {
        fun onOrderClick()
    }

    override fun onResume() {
        super.onResume()
        // Restores the tag when the fragment comes back to the foreground, since another fragment
        // may have overwritten it meanwhile.
        GlobalVars.currentFragTag = "ORDERS_FRAG_TAG"
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Show and hide transactions call onHiddenChanged rather than onResume, so the tag is also
        // restored here whenever the fragment becomes visible again.
        if (!hidden) {
            GlobalVars.currentFragTag = "ORDERS_FRAG_TAG"
        }
    }
}
