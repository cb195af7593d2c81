/*
 * Shows the order whose QR code is selected in GlobalVars: a title bar coloured and sized by
 * status, a QR code once the order is ready, the item table, totals, venue, cashier, order type,
 * and pop-ups for cancelled or modified orders. onCreateView records the screen width and then
 * calls setupView, which first finds the order's position in GlobalVars.myOrders; every later step
 * reads that entry. Pop-up buttons show a progress overlay and start requests on the IO dispatcher
 * inside a scope tied to the fragment's SupervisorJob, and results are applied back on the main
 * thread. When there is no network or the backend fails, the shared two-button pop-up slides in
 * with a retry action on the right and a dismiss action on the left. onAttach requires the host
 * activity to implement IOrderDetailsFragmentListener, and a successful decline reports back
 * through orderProcessed.
 */
package com.tortevik.skip.android.fragments.orders

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.android.recyclerview.AdapterDelegateManager
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.item.OrderDetailsRepoDelegate
import com.tortevik.skip.android.recyclerview.item.OrderDetailsRepoItem
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Most views are lateinit fields bound in setupView, and index and the actual* totals are also
 * computed there, so other methods depend on onCreateView having run first.
 */
class OrderDetailsFragment : Fragment() {

    /**
     * Width in pixels, set from displayMetrics in onCreateView. The status branches in setupView
     * use it to size the title background, so it must be set before setupView runs.
     */
    internal var screenWidth: Int = 0
    /**
     * Position in GlobalVars.myOrders of the order whose qrCode equals GlobalVars.selectedQrCode.
     * It is -1 until setupView finds a match, and modCancelBtnActn removes the entry at this
     * position.
     */
    var index: Int = -1
    /**
     * Sizing, margin and price-formatting helpers; sizes passed to them below are in dp.
     */
    private val layoutFunctions = LayoutFunctions()
    /**
     * In the code shown it is used only for checkConnectivity before each request.
     */
    private val networkFunctions = SkipAPI()

    // Job that keeps track of the coroutines launched by this fragment.
    private val job : CompletableJob = SupervisorJob()
    // We create a scope that will be used to create coroutines. This scope needs a dispatcher and a job
    // We use the Main dispatcher, meaning the coroutines launched by this scope will be launched in the main thread.
    val provider = Injection.provideCoroutinesDispatcherProvider()
    /**
     * Each launch below passes provider.io, which replaces this main dispatcher for that
     * coroutine. Because the job is a SupervisorJob, one failed request does not cancel the scope,
     * so retries can still launch.
     */
    private val scope = CoroutineScope(provider.main + job)

    // Our usecases:
    internal val acceptModifiedOrder = Injection.provideAcceptModifiedOrderUseCase()
    /**
     * Called like a function with the selected QR code string, and returns a Result that
     * modCancelBtnActn matches on Success and Error.
     */
    internal val declineModifiedOrder = Injection.provideDeclineModifiedOrderUseCase()
    internal val acceptCancelledOrder = Injection.provideAcceptCancelledOrderUseCase()

    // UI
    private lateinit var qrCodeImg: ImageView
    /**
     * Reading any of these lateinit views before setupView has bound it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var totalContainer: RelativeLayout
    private lateinit var totalText: TextView
    private lateinit var numOfItems: TextView
    private lateinit var totalPrice: TextView
    private lateinit var orderVenue: TextView
    private lateinit var orderCashier: TextView
    private lateinit var orderType: TextView
    private lateinit var orderDateTimeContainer: RelativeLayout
    private lateinit var orderNumContainer: RelativeLayout
    private lateinit var orderNum: TextView
    /**
     * Its width is set per status in setupView and acts as a fill gauge against the white
     * remainder of the title row.
     */
    lateinit var titleBg: View
    private lateinit var titleDividerTop: View
    private lateinit var titleDividerBot: View
    private lateinit var tableDividerTop: View
    private lateinit var tableDividerBot: View
    private lateinit var orderDate: TextView
    private lateinit var orderTime: TextView
    private lateinit var customerMessage: TextView
    /**
     * One pop-up shared by the no-network and no-backend-response messages. Each caller overwrites
     * its four texts, and twoButtonNotification replaces its click listeners, before it is shown.
     */
    lateinit var twoButtonPopUp: TwoButtonPopUp
    lateinit var modOrdPopUp: TwoButtonPopUp
    /**
     * Height returned by modOrdPopUp.setUpHeights. It is added to the scroll void so the content
     * can scroll clear of the pop-up.
     */
    var modifiedPopUpHeight : Float = 0F
    lateinit var cancelPopUp: OneButtonPopUp
    /**
     * Same role as modifiedPopUpHeight, for the cancelled-order pop-up.
     */
    var cancelledPopUpHeight : Float = 0F
    /**
     * Empty spacer at the end of the scrolling content. It is bottomNavViewHeight tall, plus the
     * height of the pop-up when one is shown.
     */
    private lateinit var scrollVoid: View
    /**
     * Overlay made visible by every pop-up button before a request. Only doNothing and the decline
     * success path hide it in this class.
     */
    lateinit var progressView: RelativeLayout
    lateinit var progressBar: ProgressBar
    lateinit var itemTable: RecyclerView
    /**
     * Set to true in setupView only for the "modified" or "cancelled" status. Nothing in this
     * class sets them back to false.
     */
    var enableModOrdPopUp = false
    var enableCancelPopUp = false

    // Variables to track actual, current items & prices
    // (modifiedItems="0" represents canceled / modifiedItems="" represents still ordered)
    var actualNumOfItems = 0
    var actualTotalPrice = 0
    var actualTotalPriceExVat = 0

    // Callback that communicates with the host activity
    interface IOrderDetailsFragmentListener {
        // Notifies the host that the order has been processed
        fun orderProcessed()
    }

    /**
     * Assigned in onAttach. Calling orderProcessed before attach throws because the property is
     * uninitialized.
     */
    lateinit var listener: IOrderDetailsFragmentListener // holds reference to the host implementing IOrderDetailsFragmentListener

    /**
     * The global tag and screenWidth are set before setupView because setupView reads screenWidth.
     * The layout listener is registered before setup but only runs once a layout pass happens.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v: View = inflater.inflate(R.layout.fragment_order_details, container, false)
        // Keep GlobalVars.currentFragTag updated with the current fragment Tag
        GlobalVars.currentFragTag = "ORDER_DETAILS_FRAG_TAG"

        // Screen layout of the device:
        val resources = v.resources
        // For example, 1080 here gives title widths of 360 px ("not_ready", "modified"), 720 px
        // ("preparing") or 1080 px ("ready", "cancelled").
        screenWidth = resources.displayMetrics.widthPixels

        // Activate ViewTreeObserver
        v.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(this, v))

        /** UI SETUP **/
        setupView(v)

        // Returned without attaching, since inflate was called with attachToRoot false.
        return v
    }

    /**
     * Builds every part of the screen from GlobalVars.myOrders[index]. The index search has to
     * stay above the first use of index, and the item totals have to be summed before the total
     * views read them.
     */
    private fun setupView(v: View) {

        // SETUP: title container
        orderNumContainer = v.findViewById(R.id.order_detail_num_container)
        // Each setViewHeight and setMargins call below takes dp values.
        layoutFunctions.setViewHeight(orderNumContainer, 68) // h = 68 dp

        // SETUP: title container dividers
        titleDividerTop = v.findViewById(R.id.order_detail_title_top_divider)
        // Top and bottom title dividers are both 3 dp tall.
        layoutFunctions.setViewHeight(titleDividerTop, 3)
        titleDividerBot = v.findViewById(R.id.order_detail_title_bot_divider)
        layoutFunctions.setViewHeight(titleDividerBot, 3)

        // Give the fragment margins to allow space for BottomNavView & Action Bar:
        val mlp: ViewGroup.MarginLayoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
        // The top margin equals the toolbar height and the bottom margin equals the bottom
        // navigation height, so the content fits between them. The cast above requires the
        // inflated root to carry MarginLayoutParams.
        mlp.setMargins(0, GlobalVars.appToolBarHeight, 0, GlobalVars.bottomNavViewHeight)
        v.layoutParams = mlp

        titleBg = v.findViewById(R.id.order_detail_title_bg)
        // These params are changed in the status branches below and only take effect when written
        // back after the when block.
        val titleBgLayoutParams = titleBg.layoutParams

        orderNum = v.findViewById(R.id.order_detail_order_num)
        // Shows the last four characters of the selected code, for example "…A1B2" becomes "A1B2".
        // A shorter code is shown whole.
        orderNum.text =
            resources.getString(
                R.string.order_status_text,
                GlobalVars.selectedQrCode?.takeLast(4)
            )
        // The list of codes is rebuilt with map on each pass. If several orders share the code,
        // the last match wins; if none matches, index keeps its earlier value.
        for (i in GlobalVars.myOrders.indices) {
            if (GlobalVars.myOrders.map { it.qrCode }[i] == GlobalVars.selectedQrCode) index = i
        }

        qrCodeImg = v.findViewById(R.id.order_detail_qrcode)
        // All four margins are cleared so the QR image is sized only by the width and height set
        // next.
        layoutFunctions.setMargins(v.context, qrCodeImg, start = 0, end = 0, top = 0, bottom = 0)
        val qrImgLp = qrCodeImg.layoutParams
        // The square side scales with screen height; for example, 1580 px gives 1580 × 256 / 790 =
        // 512 px for both width and height.
        qrImgLp.width = (GlobalVars.actualScreenHeight * 256 / 790.0f).toInt()
        qrImgLp.height = (GlobalVars.actualScreenHeight * 256 / 790.0f).toInt()
        qrCodeImg.layoutParams = qrImgLp
        // The bitmap is requested at exactly the view's pixel size. textToImage returns null when
        // encoding rejects its arguments, and setImageBitmap(null) leaves the image empty.
        val bitmap : Bitmap? = textToImage(GlobalVars.selectedQrCode.toString(), qrImgLp.width, qrImgLp.height)
        qrCodeImg.setImageBitmap(bitmap)

        // PROGRESS BAR SETUP
        progressView = v.findViewById(R.id.progress_view_order_details)
        // The spinner inside progressView. twoButtonNotification hides only this spinner and
        // leaves the overlay to the pop-up's buttons.
        progressBar = v.findViewById(R.id.progress_bar_order_details)

        // SETUP: pop-ups
        twoButtonPopUp = v.findViewById(R.id.order_details_two_btn_popup)

        // SETUP: one-btn-popup for "Order Cancelled"
        cancelPopUp = v.findViewById(R.id.cancelled_order_popup_view)
        // Background and button of the cancelled pop-up both use nokColor, the same colour as the
        // title bar of a cancelled order.
        cancelPopUp.popUpBg.setBackgroundColor(
            ContextCompat.getColor(
                context!!,
                R.color.nokColor
            )
        )

        // The title is always set, but the message is set only when cancelReason is not empty;
        // otherwise the message keeps the layout's text.
        cancelPopUp.popUpTitle.text =
            getString(R.string.order_cancelled_popup_title)
        // "outofstock" and "closing" map to fixed strings, "comment" formats cancelComment with
        // the modified-message prefix, and any other non-empty reason uses the generic text.
        if (GlobalVars.myOrders[index].cancelReason != "") {
            when (GlobalVars.myOrders[index].cancelReason) {
                "outofstock" -> cancelPopUp.popUpMessage.text =
                    getString(R.string.order_cancelled_popup_outofstock)
                "closing" -> cancelPopUp.popUpMessage.text =
                    getString(R.string.order_cancelled_popup_closing)
                "comment" -> cancelPopUp.popUpMessage.text =
                    getString(R.string.order_modified_message_prefix, GlobalVars.myOrders[index].cancelComment)
                else -> cancelPopUp.popUpMessage.text =
                    getString(R.string.order_cancelled_popup_other)
            }
        }
        // The button label comes from order_cancelled_popup_btn; its click handler is set further
        // down.
        cancelPopUp.popUpButton.text =
            getString(R.string.order_cancelled_popup_btn)
        // The button shares the pop-up's nokColor background.
        cancelPopUp.popUpButton.setBackgroundColor(
            ContextCompat.getColor(
                context!!,
                R.color.nokColor
            )
        )

        // Set variable @ height the pop-up sits at out of screen view:
        cancelledPopUpHeight = cancelPopUp.setUpHeights().toFloat()

        // SETUP: button press of the "Order Cancelled"
        cancelPopUp.popUpButton.setOnClickListener {
            // Shows the progress overlay before the request. The success path or a pop-up button
            // action hides it again.
            progressView.visibility = View.VISIBLE
            // The overlay stays visible until the request finishes or the user dismisses the
            // no-network pop-up.
            cancelBtnActn()
        }

        // SETUP: two-btn-popup for "Order Modified"
        modOrdPopUp = v.findViewById(R.id.modified_order_popup_view)
        // Title and messages are set on every setupView call, even when the order is not in the
        // "modified" status.
        modOrdPopUp.popupTitle.text =
            getString(R.string.order_modified_popup_title)
        // With no modifiedComment the stock message is used. Otherwise the comment is formatted
        // into the prefix string, the same string the cancelled pop-up uses for its "comment"
        // reason.
        if (GlobalVars.myOrders[index].modifiedComment == "") {
            modOrdPopUp.popUpMessage.text =
                getString(R.string.order_modified_popup_message)
        } else {
            modOrdPopUp.popUpMessage.text =
                getString(R.string.order_modified_message_prefix, GlobalVars.myOrders[index].modifiedComment)
        }
        // Left button text pairs with the decline action and right button text with the accept
        // action, as wired below.
        modOrdPopUp.leftButton.text =
            getString(R.string.order_modified_popup_left_btn)
        // The right button label is set here; its accept handler is attached further down.
        modOrdPopUp.rightButton.text =
            getString(R.string.order_modified_popup_right_btn)

        // Set variable @ height the pop-up sits at out of screen view:
        modifiedPopUpHeight = modOrdPopUp.setUpHeights().toFloat()

        // SETUP: button press's of "Order Modified"
        modOrdPopUp.leftButton.setOnClickListener {
            // Left button declines the modified order.
            progressView.visibility = View.VISIBLE
            modCancelBtnActn()
        }
        modOrdPopUp.rightButton.setOnClickListener {
            // Right button accepts the modified order.
            progressView.visibility = View.VISIBLE
            // modAcceptBtnActn checks connectivity first and shows the shared pop-up when offline.
            modAcceptBtnActn()
        }

        // SETUP: below QR code
        customerMessage = v.findViewById(R.id.order_detail_message)
        // A fixed height of 70 dp for the pickup message shown only for a "ready" order.
        layoutFunctions.setViewHeight(customerMessage, 70)
        layoutFunctions.setMargins(
            v.context,
            customerMessage,
            start = 16,
            end = 16,
            top = 0,
            bottom = 0
        )

        // SET SCROLL OBJECTS
        scrollVoid = v.findViewById(R.id.order_details_scroll_void)
        // The params object is changed again in the status branches and written back after them.
        val scrollVoidLayoutParams: ViewGroup.LayoutParams = scrollVoid.layoutParams
        // The base height covers the bottom navigation bar.
        scrollVoidLayoutParams.height = GlobalVars.bottomNavViewHeight

        // SETUP title section, scroll-void & optional pop-ups based on the order status
        when (GlobalVars.myOrders[index].orderReady) {
            "preparing" -> {
                // Title width tracks progress: "not_ready" fills 1/3, "preparing" 2/3 and "ready"
                // all of it, each against a white remainder.
                titleBg.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.color_palette_yellow_base
                    )
                )
                titleBgLayoutParams.width = screenWidth * 2 / 3 // 2/3 colored - 1/3 white
                // The QR code is shown only in the "ready" branch.
                qrCodeImg.visibility = View.GONE
                cancelPopUp.visibility = View.GONE
                modOrdPopUp.visibility = View.GONE
                customerMessage.visibility = View.GONE
            }
            "ready" -> {
                // A fully coloured title marks the order as ready for pickup.
                titleBg.setBackgroundColor(ContextCompat.getColor(context!!, R.color.okColor))
                titleBgLayoutParams.width = screenWidth // fully colored
                // Only a ready order shows its QR code and pickup message.
                qrCodeImg.visibility = View.VISIBLE
                cancelPopUp.visibility = View.GONE
                modOrdPopUp.visibility = View.GONE
                customerMessage.visibility = View.VISIBLE
                // A tableService value of 1 shows the table number; any other value shows the
                // station to collect from.
                when (GlobalVars.myOrders[index].tableService) {
                    1 -> customerMessage.text =
                        resources.getString(
                            R.string.order_detail_message_table_service,
                            GlobalVars.myOrders[index].tableNumber
                        )
                    else -> customerMessage.text =
                        resources.getString(
                            R.string.order_detail_message,
                            GlobalVars.myOrders[index].station
                        )
                }
            }
            "cancelled" -> {
                // The cancelled status colours the title with nokColor, the same colour as its
                // pop-up.
                titleBg.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.nokColor
                    )
                )
                titleBgLayoutParams.width = screenWidth // fully colored
                qrCodeImg.visibility = View.GONE
                cancelPopUp.visibility = View.VISIBLE
                modOrdPopUp.visibility = View.GONE
                customerMessage.visibility = View.GONE
                // The spacer grows by the pop-up height so the last rows can scroll above it; for
                // example, a 150 px spacer and a 400 px pop-up give 550 px.
                scrollVoidLayoutParams.height = scrollVoidLayoutParams.height + cancelledPopUpHeight.toInt()
                // Marks the cancel pop-up as active; nothing in this class resets it to false.
                enableCancelPopUp = true
            }
            "modified" -> { // enables the "Order Modified" pop-up
                // Apart from the scroll void and the enable flag, the branch sets only the title,
                // QR code, cancel pop-up and message views.
                titleBg.setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_palette_red_base))
                titleBgLayoutParams.width = screenWidth / 3 // 1/3 colored - 2/3 white
                qrCodeImg.visibility = View.GONE
                cancelPopUp.visibility = View.GONE
                customerMessage.visibility = View.GONE
                // Same spacer growth as the cancelled branch, using the modified pop-up's height.
                scrollVoidLayoutParams.height = scrollVoidLayoutParams.height + modifiedPopUpHeight.toInt()
                // Marks the modified-order pop-up as active; nothing in this class resets it to
                // false.
                enableModOrdPopUp = true
            }
            "not_ready" -> {
                // "not_ready" has the same yellow colour as "preparing", but only a third of the
                // width.
                titleBg.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.color_palette_yellow_base
                    )
                )
                // A third of the width marks an order not yet being prepared.
                titleBgLayoutParams.width = screenWidth / 3 // 1/3 colored - 2/3 white
                // No QR code, pop-ups or pickup message are shown for an order that is not ready
                // yet.
                qrCodeImg.visibility = View.GONE
                cancelPopUp.visibility = View.GONE
                modOrdPopUp.visibility = View.GONE
                customerMessage.visibility = View.GONE
            }
            else -> System.out.println("status unknown")
        }
        // Writing the params back applies the new width. An unknown status leaves the width and
        // colour from the layout.
        titleBg.layoutParams = titleBgLayoutParams
        // Applies the spacer height, including any pop-up height added above.
        scrollVoid.layoutParams = scrollVoidLayoutParams

        // SETUP: Order date & time
        orderDateTimeContainer = v.findViewById(R.id.order_detail_datetime_container)
        // Date and time share a 20 dp row with 16 dp side and top margins.
        layoutFunctions.setViewHeight(orderDateTimeContainer, 20)
        layoutFunctions.setMargins(
            v.context,
            orderDateTimeContainer,
            start = 16,
            end = 16,
            top = 16,
            bottom = 8
        )
        orderDate = v.findViewById(R.id.order_detail_purchase_date)
        // Characters 0–9 of the stamp become the date and 11–15 the time, skipping the separator
        // at 10. A stamp shorter than 16 characters makes subSequence throw.
        orderDate.text = GlobalVars.myOrders.map { it.orderTimeStamp }[index].subSequence(
            0,
            10
        )
        orderTime = v.findViewById(R.id.order_detail_purchase_time)
        // Same fixed-position slicing as the date above, taking characters 11 to 15.
        orderTime.text = GlobalVars.myOrders.map { it.orderTimeStamp }[index].subSequence(
            11,
            16
        )

        // SETUP: RecyclerView dividers & the table itself
        tableDividerTop = v.findViewById(R.id.order_detail_rv_top_divider)
        // Both table dividers are 2 dp tall with 16 dp side margins, matching the table.
        layoutFunctions.setViewHeight(tableDividerTop, 2)
        layoutFunctions.setMargins(
            v.context,
            tableDividerTop,
            start = 16,
            end = 16,
            top = 0,
            bottom = 0
        )
        tableDividerBot = v.findViewById(R.id.order_detail_rv_bot_divider)
        // The bottom divider matches the top one: 2 dp tall with 16 dp side margins.
        layoutFunctions.setViewHeight(tableDividerBot, 2)
        layoutFunctions.setMargins(
            v.context,
            tableDividerBot,
            start = 16,
            end = 16,
            top = 0,
            bottom = 0
        )
        // The table keeps the same 16 dp side margins as the dividers around it.
        itemTable = v.findViewById(R.id.order_detail_table)
        layoutFunctions.setMargins(
            v.context,
            itemTable,
            start = 16,
            end = 16,
            top = 0,
            bottom = 0
        )
        // OrderDetailsRepoDelegate is the only delegate registered, so it is the one given each
        // OrderDetailsRepoItem row.
        val adapterDelegateManager = AdapterDelegateManager<List<Item>>()
        adapterDelegateManager.addDelegate(OrderDetailsRepoDelegate())
        itemTable.layoutManager = LinearLayoutManager(itemTable.context)
        itemTable.adapter =
            OrderDetailsAdapter(adapterDelegateManager)
        // Tells RecyclerView that changes to its items do not change its own size.
        itemTable.setHasFixedSize(true)

        // Holds one row per content line in the order's content, in the same order.
        val itemsList: MutableList<OrderDetailsRepoItem> = mutableListOf()
        // Content container initially displays every ordered item:
        for (i in GlobalVars.myOrders[index].content.indices) {
            // Lines without options get itemHasOptions 0 and an empty list, so the delegate never
            // receives a null option list. Every row carries the order's status, so the delegate
            // marks changed lines of a modified order.
            if (GlobalVars.myOrders[index].content[i].itemOptions != null) {
                // The null check above is what lets the !! on itemOptions below pass.
                itemsList.add(
                    OrderDetailsRepoItem(
                        OrderDetailsRepoItem.ViewModel(
                            context = context!!,
                            orderReady = GlobalVars.myOrders[index].orderReady,
                            itemName = GlobalVars.myOrders[index].content[i].itemId,
                            itemQuantity = GlobalVars.myOrders[index].content[i].numOfItems,
                            itemModified = GlobalVars.myOrders[index].content[i].modifiedItems,
                            itemPrice = GlobalVars.myOrders[index].content[i].itemPrice,
                            itemCurrency = GlobalVars.myOrders[index].currency,
                            itemComment = GlobalVars.myOrders[index].content[i].itemComment,
                            itemHasOption = GlobalVars.myOrders[index].content[i].itemHasOptions,
                            itemOptions = GlobalVars.myOrders[index].content[i].itemOptions!!
                        )
                    )
                )
            } else {
                // A line whose itemOptions is null gets itemHasOption 0 and an empty list instead.
                itemsList.add(
                    OrderDetailsRepoItem(
                        OrderDetailsRepoItem.ViewModel(
                            context = context!!,
                            orderReady = GlobalVars.myOrders[index].orderReady,
                            itemName = GlobalVars.myOrders[index].content[i].itemId,
                            itemQuantity = GlobalVars.myOrders[index].content[i].numOfItems,
                            itemModified = GlobalVars.myOrders[index].content[i].modifiedItems,
                            itemPrice = GlobalVars.myOrders[index].content[i].itemPrice,
                            itemCurrency = GlobalVars.myOrders[index].currency,
                            itemComment = GlobalVars.myOrders[index].content[i].itemComment,
                            itemHasOption = 0,
                            itemOptions = emptyList()
                        )
                    )
                )
            }
        }
        (itemTable.adapter as OrderDetailsAdapter).updateItems(itemsList)

        // Sum up the actual number of items & prices, from 0 again whenever the view is rebuilt
        actualNumOfItems = 0
        // All three totals are reset here, so rebuilding the view does not add to the previous
        // sums.
        actualTotalPrice = 0
        actualTotalPriceExVat = 0
        // Prices are summed over every line, whatever modifiedItems holds. With itemPrice 50, 30
        // and 20 on the three lines from the field example, actualTotalPrice is 100.
        for (i in GlobalVars.myOrders[index].content.indices) {
            // An empty modifiedItems means the line was not changed, so the original quantity
            // counts.
            if (GlobalVars.myOrders[index].content[i].modifiedItems.isEmpty()) {
                actualNumOfItems += GlobalVars.myOrders[index].content[i].numOfItems
            } else if (GlobalVars.myOrders[index].content[i].modifiedItems != "0") {
                // Any value other than "" or "0" must be numeric, or toInt throws
                // NumberFormatException.
                actualNumOfItems += GlobalVars.myOrders[index].content[i].modifiedItems.toInt()
            }
            actualTotalPrice += GlobalVars.myOrders[index].content[i].itemPrice
            actualTotalPriceExVat += GlobalVars.myOrders[index].content[i].itemPriceExVat
        }

        // SETUP: total container
        totalContainer = v.findViewById(R.id.order_detail_total_container)
        // The total row is 32 dp tall with an 8 dp gap above it.
        layoutFunctions.setViewHeight(totalContainer, 32)
        layoutFunctions.setMargins(
            v.context,
            totalContainer,
            start = 16,
            end = 16,
            top = 8,
            bottom = 0
        )
        totalText = v.findViewById(R.id.order_detail_total_text)
        // The "total" label is fixed at 56 dp wide.
        layoutFunctions.setViewWidth(
            v.context,
            totalText,
            56
        )

        // SETUP: number of items
        numOfItems = v.findViewById(R.id.order_detail_numOfItems)
        // A 4 dp start margin separates the item count from the label.
        layoutFunctions.setMargins(
            v.context,
            numOfItems,
            start = 4,
            end = 0,
            top = 0,
            bottom = 0
        )
        // Uses the count summed above, so this line must stay after that loop.
        numOfItems.text = getString(R.string.order_sum_numOfItems, actualNumOfItems)

        // SETUP: order total price
        totalPrice = v.findViewById(R.id.order_detail_total)
        layoutFunctions.setViewWidth(
            v.context,
            totalPrice,
            144
        )
        // The summed price is formatted by presentPrice and shown with the order's currency.
        totalPrice.text =
            resources.getString(
                R.string.order_detail_total,
                layoutFunctions.presentPrice(actualTotalPrice),
                GlobalVars.myOrders[index].currency
            )

        // SETUP: order restaurant (venue)
        orderVenue = v.findViewById(R.id.order_details_venue)
        // The venue, cashier and type rows share a 20 dp height; their small top and bottom
        // margins stack them as one block.
        layoutFunctions.setViewHeight(orderVenue, 20)
        layoutFunctions.setMargins(
            v.context,
            orderVenue,
            start = 16,
            end = 16,
            top = 16,
            bottom = 2
        )
        // Shows restaurantId as the venue.
        orderVenue.text =
            resources.getString(
                R.string.order_detail_venue,
                GlobalVars.myOrders[index].restaurantId
            )

        // SETUP: order cashier
        orderCashier = v.findViewById(R.id.order_details_cashier)
        // The cashier row sits 2 dp below the venue with the same side margins.
        layoutFunctions.setViewHeight(orderCashier, 20)
        layoutFunctions.setMargins(
            v.context,
            orderCashier,
            start = 16,
            end = 16,
            top = 2,
            bottom = 2
        )
        // Shows the station as the cashier, the same value used in the "ready" pickup message.
        orderCashier.text =
            resources.getString(
                R.string.order_detail_cashier,
                GlobalVars.myOrders[index].station
            )

        // SETUP: takeaway or table service
        orderType = v.findViewById(R.id.order_details_type)
        // The type row closes the block with no bottom margin.
        layoutFunctions.setViewHeight(orderType, 20)
        layoutFunctions.setMargins(
            v.context,
            orderType,
            start = 16,
            end = 16,
            top = 2,
            bottom = 0
        )
        // Takeaway is checked first, so an order flagged both ways shows as takeaway. An order
        // with neither flag hides the row.
        if (GlobalVars.myOrders[index].takeAway == 1) {
            orderType.text =
                getString(
                    R.string.order_detail_type, getString(R.string.order_detail_type_takeaway)
                )
        } else if (GlobalVars.myOrders[index].tableService == 1) {
            orderType.text =
                getString(
                    R.string.order_detail_type,
                    getString(
                        R.string.order_detail_type_tableService, GlobalVars.myOrders[index].tableNumber
                    )
                )
        } else {
            orderType.visibility = View.GONE
        }

    }

    /**
     * Function Definitions:
     */
    fun getScreenWidth(): Int {
        // Returns the pixel width stored in onCreateView.
        return screenWidth
    }

    fun setScreenWidth(screenWidth: Int) {
        // Overwrites the width, but only setupView reads it, so a new value takes effect on the
        // next view build.
        this.screenWidth = screenWidth
    }

    /**
     * Acknowledges a cancelled order. When offline it fills the shared pop-up with no-network
     * texts and passes itself as the right action, so Retry checks connectivity again; the left
     * action only hides the overlay.
     */
    fun cancelBtnActn() {
        if (networkFunctions.checkConnectivity(context!!)) {
            // Acknowledge on the IO thread; cancelBtnActnCoroutine applies the result on main
            scope.launch(provider.io) {
                // The launch passes provider.io, so the call runs off the main thread even though
                // the scope defaults to main.
                cancelBtnActnCoroutine(this@OrderDetailsFragment)
            }
        } else {
            twoButtonPopUp.popupTitle.text = getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_network_btn_left)
            twoButtonNotification(this::cancelBtnActn, this::doNothing)
        }
    }

    /**
     * Same flow as cancelBtnActn, but declines the modified order, which then leaves the current orders.
     */
    fun modCancelBtnActn() {
        // The connectivity check runs on the calling thread before any coroutine starts, so the
        // offline pop-up appears at once.
        if (networkFunctions.checkConnectivity(context!!)) {
            scope.launch(provider.io) {
                /**
                 * RUN ON BACKGROUND THREAD:
                 */
                // Send the declined Modified Order to Server:
                val r = declineModifiedOrder(GlobalVars.selectedQrCode.toString()) // executes on IO thread

                // Everything that touches views or GlobalVars after the request runs on the main
                // thread. If job is cancelled first, this block does not run.
                withContext(provider.main) {
                    when (r) {
                        is Result.Success -> {
                            // Animate the modified-order pop-up back to translationY 0
                            val hideAnimator = ObjectAnimator.ofFloat(modOrdPopUp, "translationY", 0f)
                            // It slides the pop-up back over 250 ms, half the 500 ms delay before
                            // the screen change below.
                            hideAnimator.interpolator = DecelerateInterpolator()
                            hideAnimator.duration = 250L
                            hideAnimator.start()
                            // The declined order is cancelled, so it leaves the current orders
                            GlobalVars.myOrders.removeAt(index)
                            // removeAll returns true if at least one pending order had this code.
                            // The badge then drops by one, however many entries matched.
                            if (GlobalVars.myPendingOrders.removeAll { it.qrCode == GlobalVars.selectedQrCode })
                                GlobalVars.myBadges.modifiedBadges--

                            progressView.visibility = View.GONE
                            // The host is told only after GlobalVars has been updated, so it sees
                            // the order already removed.
                            listener.orderProcessed()
                            // Back to the orders list once the pop-up has slid away
                            Handler().postDelayed({
                                // After 500 ms this fragment is swapped for the orders list with
                                // slide animations. If the fragment is no longer attached,
                                // fragmentManager is null and the ?. calls skip the transaction.
                                val ft = fragmentManager?.beginTransaction()
                                ft?.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                                ft?.remove(this@OrderDetailsFragment)
                                ft?.add(R.id.main_layout, OrdersFragment(), "ORDERS_FRAG_TAG")
                                ft?.commit()
                            }, 500L)
                        }
                        is Result.Error -> {
                            // The error is printed and the shared pop-up is filled with
                            // backend-failure texts instead of network texts.
                            println("decline of modified order failed: ${r.ex}")
                            // The overlay stays visible behind the pop-up until the user picks
                            // retry or dismiss.
                            twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
                            twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
                            twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
                            twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
                            // Retry the decline, or only hide the progress view
                            twoButtonNotification(ModCancelBtnActnRef(this@OrderDetailsFragment), DoNothingRef(this@OrderDetailsFragment))
                        }
                    }
                }
            }
        } else {
            // Same offline handling as cancelBtnActn, with retry calling this method again.
            twoButtonPopUp.popupTitle.text = getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_network_btn_left)
            twoButtonNotification(this::modCancelBtnActn, this::doNothing)
        }
    }

    /**
     * Same flow as cancelBtnActn, but accepts the modified order with its new totals.
     */
    fun modAcceptBtnActn() {
        // Same connectivity gate as the other two actions.
        if (networkFunctions.checkConnectivity(context!!)) {
            // Accept the modified order on the IO thread; runModAcceptBtnActn applies the result on main
            scope.launch(provider.io) {
                // Runs on the IO dispatcher passed to launch.
                runModAcceptBtnActn()
            }
        } else {
            twoButtonPopUp.popupTitle.text = getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_network_btn_left)
            // Retry calls modAcceptBtnActn again, so connectivity is checked again before any
            // request.
            twoButtonNotification(this::modAcceptBtnActn, this::doNothing)
        }
    }

    /**
     * Only IllegalArgumentException from encode is caught, and it turns into a null result; a
     * WriterException propagates to the caller.
     */
    @Throws(WriterException::class, NullPointerException::class)
    private fun textToImage(text: String, width: Int, height: Int): Bitmap? {
        val bitMatrix: BitMatrix
        bitMatrix = try {
            // Encodes the text as a QR code at the requested pixel size, with no encode hints.
            MultiFormatWriter().encode(
                text, BarcodeFormat.QR_CODE, width, height, null
            )
        } catch (e: IllegalArgumentException) {
            return null
        }
        val bitMatrixWidth = bitMatrix.width
        val bitMatrixHeight = bitMatrix.height
        // Pixels are stored row by row, so (x, y) sits at y × width + x; for example, in a
        // 512-wide matrix (3, 2) is at index 1027.
        val pixels = IntArray(bitMatrixWidth * bitMatrixHeight)

        // Set modules black on an appPrimary background
        val appPrimary = ContextCompat.getColor(context!!, R.color.appPrimary)
        // Set modules are drawn in black and unset modules in the app's primary colour, not white.
        val black = ContextCompat.getColor(context!!, R.color.black)
        for (y in 0 until bitMatrixHeight) {
            val offset = y * bitMatrixWidth
            for (x in 0 until bitMatrixWidth) {
                pixels[offset + x] = if (bitMatrix.get(x, y)) black else appPrimary
            }
        }

        // Pixels are copied in with a stride equal to the matrix width, filling the whole bitmap
        // from (0, 0).
        val bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(
            pixels,
            0,
            bitMatrixWidth,
            0,
            0,
            bitMatrixWidth,
            bitMatrixHeight
        )
        return bitmap
    }

    /**
     * Lifecycle Methods:
     */
    // Exchange data between the host activity & this fragment:
    override fun onAttach(context: Context) {
        // Casting the context fails fast when the host lacks the interface, and the exception is
        // rethrown with the context in its message.
        super.onAttach(context)
        // Ensure the host activity implements the callback interface.
        try {
            listener = context as IOrderDetailsFragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement")
        }
    }

    override fun onResume() {
        // Resets the tag each time the fragment resumes, as it may have been changed while another
        // screen was showing.
        super.onResume()
        // Keep GlobalVars.currentFragTag updated with the current fragment Tag
        GlobalVars.currentFragTag = "ORDER_DETAILS_FRAG_TAG"
    }

    // A request still running when the fragment goes does not touch it afterwards
    override fun onDestroy() {
        // Cancelling the SupervisorJob cancels every coroutine launched through scope, and any
        // later launch on this scope is cancelled at once.
        super.onDestroy()
        job.cancel()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Show and hide transactions call this method rather than onResume, so the tag is also
        // restored here.
        if (!hidden) GlobalVars.currentFragTag = "ORDER_DETAILS_FRAG_TAG" // Keep GlobalVars.currentFragTag updated with the current fragment Tag
    }

    /**
     * Hides only the spinner and keeps the overlay, so the screen stays blocked until a button is
     * pressed. Each call replaces the previous click listeners. The pop-up slides to minus its own
     * height; for example, a height of 300 gives a translationY of −300.
     */
    internal fun twoButtonNotification(rightBtnActn: () -> Unit, leftBtnActn: () -> Unit) {
        progressBar.visibility = View.GONE

        // Set the listener for the right btn
        twoButtonPopUp.rightButton.setOnClickListener (
            RightButtonClickListener(
                this,
                rightBtnActn
            )
        )

        // Set the listener for the left btn
        twoButtonPopUp.leftButton.setOnClickListener (
            LeftButtonClickListener(
                this,
                leftBtnActn
            )
        )

        // Trigger popup
        val popUpHeight =
            twoButtonPopUp.setUpHeights() // get the height to ensure popUp is out of sight
        // Moves the pop-up by translationY alone; no visibility change is made here.
        val animator: ObjectAnimator = ObjectAnimator.ofFloat(
            twoButtonPopUp,
            "translationY",
            -popUpHeight.toFloat()
        )
        animator.interpolator = DecelerateInterpolator()
        // Uses the same 250 ms decelerating slide as the hide animation in modCancelBtnActn.
        animator.duration = 250L
        animator.start()
    }

    // Hide progress view
    fun doNothing() {
        // Used as the left-button action of the shared pop-up. It hides the overlay that each
        // pop-up button shows before its request.
        progressView.visibility = View.GONE
    }

}
