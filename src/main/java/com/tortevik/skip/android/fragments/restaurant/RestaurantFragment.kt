/*
 * Runs the restaurant ordering screen. The user picks how to order (direct, takeaway or
 * pre-order), how to be served (self or table) and which station to use, then fills a basket from
 * the menu, checks out, pays by card and sends the order. The setup runs as a chain: setupViews,
 * setupPreOrderContainer, setupServeContainer, setupStationContainer, then a one-time menu load
 * through the presenter, whose callbacks (onTypesFetched, showMenu) finish it. The basket lives in
 * GlobalVars as newOrderDense (one entry per item, comment and option set, with a count) and
 * newOrder (one entry per unit); every change keeps both, and the per-item quantity and comment
 * lists in GlobalVars.myMenu, in step. Popups slide up over orderSummaryBlurCover through openView
 * and closeView.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.domain.CancelPaymentIntentUseCase
import com.tortevik.skip.android.domain.InitPaymentIntentUseCase
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.CustomCardModel
import com.tortevik.skip.android.model.MenuModelStation
import com.tortevik.skip.android.model.NewOrderModel
import com.tortevik.skip.android.model.NewOrderOptionsModel
import com.tortevik.skip.android.model.StationsInfoModel
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.android.recyclerview.AdapterDelegateManager
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.ServeRepoItem
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoItem
import com.tortevik.skip.data.CoroutinesDispatcherProvider
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentAuthConfig
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.StripeIntent
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Implements the presenter's view contract plus the click callbacks of every adapter and sub-view
 * on the screen, so all lists and popups report back to this one object, which owns the screen
 * state.
 */
class RestaurantFragment : Fragment(), RestaurantContract.IView, RestMenuAdapter.ITypeClickListener,
        RestMenuSubTypeAdapter.ISubtypeClickListener, RestMenuItemAdapter.IItemClickListener,
        OrderSummaryAdapter.IClickListener,
        ChangeCardAdapter.IChangeCardListener, SkipAPI.IMyOrdersListener,
        ServeRepoDelegate.IClickListener, StationsRepoDelegate.IClickListener,
        PreOrderAdapter.IPreOrderClickListener, SkipAPI.IGetStationsListener,
        OrderOptionsItemAdapter.IOptionsCheckBoxListener, RemoveItemAdapter.IRemoveItemListener,
        ItemCommentTableAdapter.IAddCommentListener,
        TableNumberView.ITableNumberClickListener {

    /**
     * Measured pixel height of the card list, used as the upward translation when the change-card
     * list slides over the order summary.
     */
    private var changeCardBlurHeight: Float = 0f
    private lateinit var menuTable: RecyclerView
    /**
     * The host activity, assigned in onAttach; onAttach throws when the context does not implement
     * IRestaurantFragmentListener, so the field is set before any view code runs.
     */
    internal lateinit var listener: IRestaurantFragmentListener
    /**
     * Assigned only in setPresenter; setupViews constructs RestaurantPresenter with this fragment
     * and keeps no reference to it, so every presenter call relies on setPresenter having been
     * reached.
     */
    private lateinit var presenter: RestaurantContract.IPresenter
    private lateinit var restView: View
    private lateinit var orderSummaryView: OrderSummaryView
    /**
     * Shared dimming layer behind every popup. Each opener moves it by the same translation as the
     * popup and replaces its click listener, so a tap on it closes whichever view is in front.
     */
    internal lateinit var orderSummaryBlurCover: RelativeLayout
    private lateinit var serveContainer: RelativeLayout
    private lateinit var stationContainer: RelativeLayout
    internal lateinit var progressView: RelativeLayout
    private lateinit var topView: View
    private lateinit var serveArrow: ImageView
    private lateinit var serveTable: RecyclerView
    private lateinit var preOrderTable: RecyclerView
    private lateinit var preOrderContainer: RelativeLayout
    private lateinit var removeItemTable: RecyclerView
    private lateinit var serveText: TextView
    private lateinit var preOrderText: TextView
    private lateinit var preOrderArrow: ImageView
    /**
     * The three expanded flags record whether each drop-down list is open; each button listener
     * flips its flag, and the setup methods read it to decide the first arrow rotation and list
     * visibility.
     */
    private var stationExpanded = true
    private var serveExpanded = true
    private var preOrderExpanded = false
    private lateinit var orderOptionsView: OrderOptionsView
    private lateinit var preOrderBtn: RelativeLayout
    private lateinit var serveBtn: RelativeLayout
    private lateinit var serveBlurCover: RelativeLayout
    private lateinit var tableNumberView: TableNumberView
    private lateinit var restInfoView: RestaurantInfoView
    private lateinit var stationBlurCover: RelativeLayout
    private lateinit var stationBtn: RelativeLayout
    internal lateinit var progressBar: ProgressBar
    private lateinit var stationStatus: TextView
    private lateinit var stationArrow: ImageView
    private lateinit var stationTable: RecyclerView
    private lateinit var stationText: TextView
    private lateinit var preOrderBlurCover: RelativeLayout
    private lateinit var preOrderDateTime: TextView
    private lateinit var preOrderDateTimeView: PreOrderDateTimeView
    /**
     * Helper for sizing, margins, keyboard hiding and price formatting; its height calls take
     * design units, and their return values are used as pixel heights.
     */
    private val layoutFunctions = LayoutFunctions()
    val networkFunctions = SkipAPI()

    /**
     * These Tmp fields hold the tapped item while its options are fetched; onItemPlusClicked
     * writes them and orderOptionsBtnClicked reads them when the options are confirmed.
     */
    private var itemPriceExVatTmp = 0
    private var hasOptionTmp = 0
    internal lateinit var chosenCard: CustomCardModel
    internal lateinit var oneButtonPopUp: OneButtonPopUp
    internal lateinit var twoButtonPopUp: TwoButtonPopUp
    /**
     * False after shrinkButtons has collapsed the selector buttons; shrinkButtonsIfNeeded checks
     * it so the shrink animation runs once until the expand button restores them.
     */
    private var buttonsExpanded = true
    private lateinit var expandButtonsBtn: View

    /**
     * Totals are Int amounts rebuilt by updateOrderItemData from newOrderDense and shown through
     * layoutFunctions.presentPrice; createOrder sends them as they stand.
     */
    private var totalOrderQuant = 0
    var totalOrderPriceExVat = 0
    /**
     * True until the first menu load; whichever selection completes first calls getMenuItemTypes
     * and clears it, and later selections only call selectMenu to swap the loaded menu.
     */
    private var initStations = false
    /**
     * The mode flags pick which menu selectMenu shows and become the 0/1 takeaway, pre-order and
     * table-service values sent in createOrder.
     */
    private var isTableService = false
    private var selectedAddress = ""
    private var isEatHere = false
    private var isTakeaway = false

    /**
     * Read from the selected restaurant's record in setupViews, where a field value of 1 means
     * enabled; the setup chain combines them with each station's matching flags.
     */
    private var isSelfServiceEnabled = true
    private var isTableServiceEnabled = false
    private var isTakeAwayEnabled = false
    private var isPreOrderEnabled = false
    /**
     * Set when the order confirmation is shown and cleared by any closeView call; onHiddenChanged
     * reads it to close the confirmation when the fragment is hidden.
     */
    var notificationIsUp = false
    /**
     * True while the basket button is raised above the navigation bar; the scroll helpers then
     * take one more navigation-bar height off the usable screen height.
     */
    private var isOrderBasketBtnUp = false
    private var isOrderSummaryOpen = false
    /**
     * Upward translation of the open order summary; the card list and restaurant info return the
     * blur cover to this offset so it sits just above the summary again.
     */
    private var orderSummaryTranslationY = 0
    private var itemNameTmp = ""
    /**
     * Stays -1 until the user enters a table number, and is sent to createOrder unchanged, so
     * orders without table service carry -1.
     */
    private var selectedTableNumber = -1
    /**
     * SupervisorJob lets one failed coroutine end without cancelling the others; the scope runs on
     * the main dispatcher unless a launch names the IO dispatcher.
     */
    private val job: CompletableJob = SupervisorJob()
    val provider: CoroutinesDispatcherProvider = Injection.provideCoroutinesDispatcherProvider()
    val scope: CoroutineScope = CoroutineScope(provider.main + job)
    /**
     * Use cases from Injection; initPaymentIntent is internal so code outside the class can start
     * the payment flow, and cancelPaymentIntent is invoked with the stored paymentIntentId.
     */
    internal var initPaymentIntent: InitPaymentIntentUseCase = Injection.provideInitPaymentIntentUseCase()
    private var cancelPaymentIntent: CancelPaymentIntentUseCase = Injection.provideCancelPaymentIntentUseCase()
    private var itemPriceTmp = 0
    /**
     * Not assigned within this class; createOrder sends it as totalFee.
     */
    var orderFee = 0
    var totalOrderPrice = 0
    /**
     * Stepper value when the options item was tapped; orderOptionsBtnClicked uses it as the
     * quantity only when that item is not in the basket yet.
     */
    private var stepperValTmp = 0
    private var itemIdTmp = 0
    /**
     * Scratch index into newOrderDense, rewritten before each use by indexOf on the item name or
     * on the matching entry.
     */
    private var indexOfItem = 0
    private var restaurantStations: List<StationsInfoModel> = emptyList()
    /**
     * Placeholder with an empty name until a setup step or a click picks a real station;
     * selectMenu and createOrder use its stationName.
     */
    private var selectedStation = StationsInfoModel("", 0, 0, 0, 0, 0)
    private var itemCommentTmp = ""
    private var isPreOrder = false
    /**
     * Pixel height returned by setViewHeight; the table-number view rests translated down by this
     * amount and slides to 0 to appear.
     */
    private var tableNumberViewHeight = 0
    private lateinit var totalNumOfItems: TextView
    private lateinit var orderBasketBtnCnt: TextView
    private lateinit var orderBasketButton: RelativeLayout
    private lateinit var orderBasketBtnImg: ImageView
    internal lateinit var orderNotification: OneButtonPopUp
    /**
     * Client secret passed to handleNextActionForPayment when Stripe reports that the payment
     * needs a 3DS challenge.
     */
    var clientSecret: String = ""
    internal lateinit var confPayIntParams: ConfirmPaymentIntentParams
    internal lateinit var stpAPIClient: Stripe
    /**
     * Id of the current PaymentIntent, set from the result in onActivityResult; it becomes
     * paymentRef in createOrder and is the id cancelPaymentIntentAction cancels.
     */
    var paymentIntentId = ""
    /**
     * Pixel height returned by the date-time picker's setupHeight, used as the translation when
     * openView shows the picker.
     */
    private var preOrderDateTimeViewHeight = 0

    /**
     * Inflates the layout without attaching it, records this screen as current in
     * GlobalVars.currentFragTag, and builds all views and listeners through setupViews before
     * returning the root view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View
    {
        restView = inflater.inflate(R.layout.fragment_restaurants, container, false)
        GlobalVars.currentFragTag = "RESTAURANT_FRAG_TAG"
        setupViews()
        return restView
    }

    // Finds and sizes the screen's views, wires their adapters and listeners,
    // and reads the selected restaurant's ordering options.
    private fun setupViews() {
        // Clears the menu and both order lists first so nothing from an earlier restaurant shows;
        // the adapters and the later setup steps read these globals.
        GlobalVars.myMenu = MenuModelStation(ArrayList(), ArrayList(), ArrayList(), ArrayList())
        GlobalVars.newOrder = ArrayList()
        GlobalVars.newOrderDense = ArrayList()
        GlobalVars.myMenuOptions = ArrayList()

        // Top view
        val restLayoutParams: ViewGroup.MarginLayoutParams = restView.layoutParams as ViewGroup.MarginLayoutParams
        // A bottom margin equal to the navigation bar height keeps the fragment's content above
        // that bar.
        restLayoutParams.setMargins(0,0,0, GlobalVars.bottomNavViewHeight)
        restView.layoutParams = restLayoutParams

        topView = restView.findViewById(R.id.rest_view_top)
        layoutFunctions.setViewHeight(topView,64)

        // Order View
        totalOrderPrice = 0
        totalOrderPriceExVat = 0
        totalOrderQuant = 0
        totalNumOfItems = restView.findViewById(R.id.order_button_num_badge)
        orderBasketButton = restView.findViewById(R.id.order_button)
        layoutFunctions.setViewHeight(orderBasketButton,72)

        // Overrides the height of 72 set just above with the navigation bar height, the same
        // distance updateVisibleOrderData uses to slide the button up when the basket has items.
        val orderBasketButtonLayoutParams = orderBasketButton.layoutParams
        orderBasketButtonLayoutParams.height = GlobalVars.bottomNavViewHeight
        orderBasketButton.layoutParams = orderBasketButtonLayoutParams

        orderBasketButton.setOnClickListener {
            orderSummaryPressed()
        }

        orderBasketBtnImg = restView.findViewById(R.id.basket_image)
        layoutFunctions.setViewDimens(restView.context, orderBasketBtnImg, 31, 30)

        // Uses the same view id as totalNumOfItems, so both fields refer to the one badge.
        orderBasketBtnCnt = restView.findViewById(R.id.order_button_num_badge)
        layoutFunctions.setViewDimens(restView.context, orderBasketBtnCnt, 34, 34)

        // Create presenter
        RestaurantPresenter(this)

        menuTable = restView.findViewById(R.id.recyclerViewRest)
        menuTable.layoutManager = LinearLayoutManager(menuTable.context)
        menuTable.adapter = RestMenuAdapter(
            this,
            this,
            this,
            this)
        menuTable.setHasFixedSize(true)
        layoutFunctions.setBackgroundColor(context!!, menuTable, GlobalVars.selectedColorPalette)

        // Any touch-down, fling or scroll on the menu shrinks the selector buttons when all three
        // are showing. Each override returns the default SimpleOnGestureListener result, which is
        // false, so the touch listener does not consume the event and the list still scrolls.
        val gestureListener = object: GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent?): Boolean {
                shrinkButtonsIfNeeded()
                return super.onDown(e)
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                shrinkButtonsIfNeeded()
                return super.onFling(e1, e2, velocityX, velocityY)
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                shrinkButtonsIfNeeded()
                return super.onScroll(e1, e2, distanceX, distanceY)
            }
        }
        val detector = GestureDetector(context, gestureListener)
        menuTable.setOnTouchListener { _, event -> detector.onTouchEvent(event) }

        restInfoView = restView.findViewById(R.id.rest_info_view)
        // Closing restaurant info returns the blur cover to the summary's offset rather than
        // hiding it, because the info view opens on top of the order summary.
        restInfoView.restInfoOkBtn.setOnClickListener {
            closeRestInfoView()
        }

        orderSummaryView = restView.findViewById(R.id.order_summary_view)
        // The order summary holds two lists: the basket, whose adapter reads the dense order, and
        // the user's cards for changing the payment card.
        orderSummaryView.orderSumTable.layoutManager = LinearLayoutManager(orderSummaryView.orderSumTable.context)
        orderSummaryView.orderSumTable.adapter = OrderSummaryAdapter(this)
        orderSummaryView.orderSumTable.setHasFixedSize(true)
        orderSummaryView.orderSumCardTable.layoutManager = LinearLayoutManager(orderSummaryView.orderSumCardTable.context)
        orderSummaryView.orderSumCardTable.adapter = ChangeCardAdapter(this)
        orderSummaryView.orderSumCardTable.setHasFixedSize(true)

        orderSummaryView.orderSumBuyBtn.setOnClickListener {
            orderBuyBtnClicked()
        }
        orderSummaryView.orderSumChangeCardBtn.setOnClickListener {
            changeCardBtnClicked()
        }
        orderSummaryView.orderSumInfoBtn.setOnClickListener {
            restInfoBtnClicked()
        }
        // Scans all links and keeps the last one whose description is purchaseAgreement.
        orderSummaryView.purchaseAgreementBtn.setOnClickListener {
            var linkUrl = ""
            for (i in 0 until GlobalVars.myUrlLinks.size) {
                if (GlobalVars.myUrlLinks[i].linkDescription == "purchaseAgreement") {
                    linkUrl = GlobalVars.myUrlLinks[i].linkUrl
                }
            }
            // the links may not have loaded yet; a view intent without an address has no handler
            if (linkUrl.isEmpty()) return@setOnClickListener
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(linkUrl)
            startActivity(intent)
        }
        orderSummaryBlurCover = restView.findViewById(R.id.order_summary_blur_cover)
        // The confirmation texts are set once here; openOrderNotification only sizes and animates
        // the view.
        orderNotification = restView.findViewById(R.id.order_notification)
        orderNotification.popUpTitle.text = restView.resources.getString(R.string.order_notification_title)
        orderNotification.popUpMessage.text = restView.resources.getString(R.string.order_notification_message)
        orderNotification.popUpButton.text = restView.resources.getString(R.string.order_notification_btn)

        oneButtonPopUp = restView.findViewById(R.id.order_one_button_popup)
        twoButtonPopUp = restView.findViewById(R.id.order_two_button_popup)

        // Progress bar
        progressView = restView.findViewById(R.id.order_progress_view)
        progressBar = restView.findViewById(R.id.order_progress_bar)

        // Pre-order
        preOrderContainer = restView.findViewById(R.id.pre_order_container)
        preOrderBtn = restView.findViewById(R.id.pre_order_btn)
        layoutFunctions.setViewHeight(preOrderBtn,60)
        // Hidden until setupPreOrderContainer finds that the restaurant and at least one station
        // allow takeaway or pre-order.
        preOrderContainer.visibility = View.GONE

        preOrderText = restView.findViewById(R.id.pre_order_text)
        layoutFunctions.setViewHeight(preOrderText, 50)
        layoutFunctions.setMargins(restView.context, preOrderText, 12, 0, 12, 0)

        preOrderDateTime = restView.findViewById(R.id.pre_order_datetime)
        layoutFunctions.setViewHeight(preOrderDateTime, 20)
        layoutFunctions.setMargins(restView.context, preOrderDateTime, 12, 0, 12, 0)
        // Moves the date line up by 8 design units so it sits just under the title in the taller
        // 80-unit button.
        layoutFunctions.setTranslationY(preOrderDateTime,-8)
        preOrderDateTime.text = ""

        preOrderArrow = restView.findViewById(R.id.pre_order_arrow)
        layoutFunctions.setViewDimens(restView.context, preOrderArrow,50,50)
        layoutFunctions.setMargins(restView.context, preOrderArrow,0,0,8,0)

        preOrderTable = restView.findViewById(R.id.pre_order_table)
        preOrderTable.layoutManager = LinearLayoutManager(preOrderTable.context)
        preOrderTable.adapter = PreOrderAdapter(this)
        preOrderTable.setHasFixedSize(true)

        preOrderBlurCover = restView.findViewById(R.id.select_pre_order_blur_cover)
        preOrderBlurCover.visibility = View.GONE

        orderOptionsView = restView.findViewById(R.id.order_options_view)
        orderOptionsView.orderOptionsTypeTable.layoutManager = LinearLayoutManager(orderOptionsView.orderOptionsTypeTable.context)
        orderOptionsView.orderOptionsTypeTable.adapter = OrderOptionsAdapter(this)
        orderOptionsView.orderOptionsTypeTable.setHasFixedSize(true)
        orderOptionsView.orderOptionsCloseBtn.setOnClickListener {
            closeView(orderOptionsView)
        }

        orderOptionsView.orderOptionsBtn.setOnClickListener {
            orderOptionsBtnClicked()
        }

        tableNumberView = restView.findViewById(R.id.table_number_view)
        // The view rests pushed down by its own height; openTableNumberView animates translationY
        // to 0 to bring it into view.
        tableNumberViewHeight = layoutFunctions.setViewHeight(tableNumberView, 345)
        tableNumberView.translationY = tableNumberViewHeight.toFloat()
        tableNumberView.listener = this

        preOrderDateTimeView = restView.findViewById(R.id.pre_order_datetime_view)
        // Confirming a date joins the picker's date and time into preOrderDateTime as "date time".
        // onPreOrderOptionClick later parses that text with the pattern yyyy-MM-dd HH:mm, so the
        // two viewer texts must combine into that form.
        preOrderDateTimeView.pickDateTimeBtn.setOnClickListener {

            val dateText = preOrderDateTimeView.dateViewer.text
            val timeText = preOrderDateTimeView.timeViewer.text

            preOrderDateTime.text = "$dateText $timeText"

            // The button grows to 80 so it can show the chosen date under its title; the title
            // switches to the pre-order label.
            layoutFunctions.setViewHeight(preOrderBtn,80)
            preOrderDateTime.visibility = View.VISIBLE
            preOrderTable.visibility = View.GONE
            preOrderArrow.animate().rotation(0F).setDuration(150).start()
            preOrderExpanded = false
            preOrderText.text = getString(R.string.pre_order_option_pre)

            closeView(preOrderDateTimeView)

            // The first confirmed choice loads menu types and then the menu; after that the
            // already loaded pre-order menu is only swapped in.
            if (initStations) {
                initStations = false
                getMenuItemTypes()
            } else {
                selectMenu()
            }
        }

        preOrderDateTimeViewHeight = preOrderDateTimeView.setupHeight()

        // Serve
        removeItemTable = restView.findViewById(R.id.remove_item_table)
        serveContainer = restView.findViewById(R.id.serve_container)
        serveContainer.visibility = View.GONE

        serveBtn = restView.findViewById(R.id.serve_btn)
        layoutFunctions.setViewHeight(serveBtn,60)
        serveText = restView.findViewById(R.id.serve_text)
        layoutFunctions.setMargins(restView.context, serveText,12,0,12,0)
        serveArrow = restView.findViewById(R.id.serve_arrow)
        layoutFunctions.setViewWidth(restView.context, serveArrow,50)
        layoutFunctions.setMargins(restView.context, serveArrow,0,0,8,0)
        serveTable = restView.findViewById(R.id.serve_table)

        // The serve and station lists use the delegate-based GeneralAdapter; each delegate calls
        // onServeClick or onStationClick with the tapped row's index.
        val serveViewHolderManager = AdapterDelegateManager<List<Item>>()
        serveViewHolderManager.addDelegate(ServeRepoDelegate(this))
        serveTable.layoutManager = LinearLayoutManager(serveTable.context)
        serveTable.adapter = GeneralAdapter(serveViewHolderManager)
        serveTable.setHasFixedSize(true)
        serveBlurCover = restView.findViewById(R.id.select_serve_blur_cover)
        serveBlurCover.visibility = View.GONE

        // Station
        stationContainer = restView.findViewById(R.id.station_container)

        stationBtn = restView.findViewById(R.id.station_btn)
        layoutFunctions.setViewHeight(stationBtn,60)

        stationText = restView.findViewById(R.id.station_text)
        layoutFunctions.setViewHeight(stationText, 50)
        layoutFunctions.setMargins(restView.context, stationText, 12, 0, 12, 0)

        stationStatus = restView.findViewById(R.id.station_status)
        layoutFunctions.setViewHeight(stationStatus, 20)
        layoutFunctions.setMargins(restView.context, stationStatus, 12, 0, 12, 0)
        layoutFunctions.setTranslationY(stationStatus,-8)

        stationArrow = restView.findViewById(R.id.station_arrow)
        layoutFunctions.setViewDimens(restView.context, stationArrow,50,50)
        layoutFunctions.setMargins(restView.context, stationArrow,0,0,8,0)

        stationTable = restView.findViewById(R.id.station_table)

        val stationViewHolderManager = AdapterDelegateManager<List<Item>>()
        stationViewHolderManager.addDelegate(StationsRepoDelegate(this))
        stationTable.layoutManager = LinearLayoutManager(stationTable.context)
        stationTable.adapter = GeneralAdapter(stationViewHolderManager)
        stationTable.setHasFixedSize(true)

        stationBlurCover = restView.findViewById(R.id.select_station_blur_cover)
        stationBlurCover.visibility = View.GONE

        expandButtonsBtn = restView.findViewById(R.id.expand_buttons_btn)
        layoutFunctions.setViewHeight(expandButtonsBtn,100)
        expandButtonsBtn.visibility = View.GONE
        // Restores the selector buttons shrunk by shrinkButtons: the 60 heights, the arrows, and
        // the station label without the offline suffix that shrinkButtons may add.
        expandButtonsBtn.setOnClickListener {
            buttonsExpanded = true
            expandButtonsBtn.visibility = View.GONE
            layoutFunctions.setViewHeight(preOrderBtn, 60)
            layoutFunctions.setViewHeight(serveBtn, 60)

            stationText.text = selectedStation.stationName

            // Finds the selected station's position by name; indexOf on the found object gives the
            // first station with that name.
            val stationIdx = restaurantStations.indexOf(restaurantStations.find { it.stationName == selectedStation.stationName })
            // Any online value other than 1 counts as offline, matching the checks in
            // setupStationContainer and onStationClick.
            val offline = restaurantStations[stationIdx].online != 1

            if (offline) {
                layoutFunctions.setViewHeight(stationBtn, 80)
                stationStatus.visibility = View.VISIBLE
                stationStatus.text = getString(R.string.station_offline_label)
            } else {
                layoutFunctions.setViewHeight(stationBtn, 60)
            }

            preOrderArrow.visibility = View.VISIBLE
            serveArrow.visibility = View.VISIBLE
            stationArrow.visibility = View.VISIBLE
        }

        // Looks up the chosen restaurant by name; indexOf on the found record gives its position
        // in skipPlaces.
        val skipPlace = GlobalVars.skipPlaces.find { it.name == GlobalVars.selectedRestaurant }
        val siteIdx = GlobalVars.skipPlaces.indexOf(skipPlace)

        selectedAddress = GlobalVars.skipPlaces[siteIdx].address
        isPreOrderEnabled = GlobalVars.skipPlaces[siteIdx].canPreOrder == 1
        isTakeAwayEnabled = GlobalVars.skipPlaces[siteIdx].canTakeAway == 1
        isSelfServiceEnabled = GlobalVars.skipPlaces[siteIdx].canServeSelf == 1
        isTableServiceEnabled = GlobalVars.skipPlaces[siteIdx].canServeTable == 1
        restaurantStations = GlobalVars.skipPlaces[siteIdx].stations
        // Set so that whichever selection path completes first loads the menu types.
        initStations = true

        // Starts the setup chain; each step either stops to wait for a choice from the user or
        // falls through to the next step.
        setupPreOrderContainer()
    }

    /**
     * Shows the order-type picker when (takeaway enabled and some station allows it) or (pre-order
     * enabled and some station allows it); && binds tighter than ||. The option list uses only the
     * restaurant flags, so with both enabled and only a pre-order station it still offers Direct,
     * Takeaway and Pre-order. The list starts expanded, and serve and station setup wait for
     * onPreOrderOptionClick; without the picker, setup continues straight to setupServeContainer.
     */
    private fun setupPreOrderContainer() {
        if (isTakeAwayEnabled && restaurantStations.any { it.canTakeAway == 1 } || (isPreOrderEnabled && restaurantStations.any { it.canPreOrder == 1 })) {
            preOrderContainer.visibility = View.VISIBLE
            preOrderBlurCover.visibility = View.VISIBLE
            val list = mutableListOf<String>()
            list.add(getString(R.string.pre_order_option_direct))
            if (isTakeAwayEnabled) {
                list.add(getString(R.string.pre_order_option_ta))
            }
            if (isPreOrderEnabled) {
                list.add(getString(R.string.pre_order_option_pre))
            }
            (preOrderTable.adapter as PreOrderAdapter).updateItems(list)

            preOrderExpanded = true
            preOrderArrow.rotation = 90f

            preOrderBtn.setOnClickListener {
                if (preOrderExpanded) {
                    preOrderTable.visibility = View.GONE
                    preOrderArrow.animate().rotation(0f).setDuration(150L).start()
                    // When the list collapses, the blur cover stays only while the button still
                    // shows the prompt, so the user must pick an option before using the menu.
                    preOrderBlurCover.visibility =
                        if (preOrderText.text == getString(R.string.pre_order_selection_text))
                            View.VISIBLE else View.GONE
                } else {
                    preOrderTable.visibility = View.VISIBLE
                    preOrderArrow.animate().rotation(90f).setDuration(150L).start()
                    preOrderBlurCover.visibility = View.VISIBLE
                }
                preOrderExpanded = !preOrderExpanded
            }
        } else {
            setupServeContainer()
        }
    }

    /**
     * Shows the serve picker when table service is enabled and some station offers it; the first
     * such station decides the rest. If self-service is allowed there too, a two-row list (self,
     * table) appears with its last expanded state. Otherwise that station is selected, the station
     * picker is hidden, the label asks for a table number, and the number entry opens by itself
     * 500 ms later. Without table service the chain moves on to setupStationContainer.
     */
    private fun setupServeContainer() {
        if (isTableServiceEnabled && restaurantStations.any { it.canServeTable == 1 }) {
            serveContainer.visibility = View.VISIBLE
            // Only the first station offering table service is checked for self-service;
            // onServeClick picks that station again when the user chooses table service.
            val stationIndex = restaurantStations.indexOfFirst { it.canServeTable == 1 }

            if (isSelfServiceEnabled && restaurantStations[stationIndex].canServeSelf == 1) {
                val list = mutableListOf<Item>()
                list.add(ServeRepoItem(ServeRepoItem.ViewModel(getString(R.string.serve_self_selected))))
                list.add(ServeRepoItem(ServeRepoItem.ViewModel(getString(R.string.serve_table_selected))))
                (serveTable.adapter as GeneralAdapter).updateItems(list)
                if (serveExpanded) {
                    serveArrow.rotation = 90.toFloat()
                    serveTable.visibility = View.VISIBLE
                    serveBlurCover.visibility = View.VISIBLE
                } else {
                    serveArrow.rotation = 0.toFloat()
                    serveTable.visibility = View.GONE
                    serveBlurCover.visibility = View.GONE
                }
                serveBtn.setOnClickListener {
                    if (serveExpanded) {
                        serveTable.visibility = View.GONE
                        serveArrow.animate().rotation(0f).setDuration(150L).start()
                        serveBlurCover.visibility = if (serveText.text == getString(R.string.serve_selection_text)) View.VISIBLE else View.GONE
                    } else {
                        serveTable.visibility = View.VISIBLE
                        serveArrow.animate().rotation(90f).setDuration(150L).start()
                        serveBlurCover.visibility = View.VISIBLE
                    }
                    serveExpanded = !serveExpanded
                }
            } else {
                selectedStation = restaurantStations[stationIndex]
                stationContainer.visibility = View.GONE
                serveArrow.visibility = View.GONE
                serveTable.visibility = View.GONE
                serveBlurCover.visibility = View.GONE
                // Tapping the button later reopens the number entry, because this layout has no
                // list to expand.
                serveText.text = getString(R.string.serve_table_number_empty)
                serveBtn.setOnClickListener {
                    openTableNumberView()
                }
                isTableService = true
                serveExpanded = false
                Handler().postDelayed({
                    openTableNumberView()
                }, 500L)
            }

        } else {
            // Clearing the flag here matters because onPreOrderOptionClick re-runs this setup when
            // the user returns to Direct.
            isTableService = false
            setupStationContainer()
        }
    }

    /**
     * With more than one station, shows the picker and selects the first online station by
     * default, or the first station marked offline when none is online. Example: online values [0,
     * 1, 1] select index 1 with a 60-unit button; [0, 0] select index 0 with an 80-unit button and
     * the offline line. With a single station it selects that one and hides the picker. At least
     * one station is expected, since index 0 is read either way. It then loads the menu the first
     * time or swaps it.
     */
    private fun setupStationContainer() {
        if (restaurantStations.size > 1) {
            stationContainer.visibility = View.VISIBLE
            val isStationOnline = restaurantStations.map { it.online }
            if (isStationOnline.any { it == 1 }) {
                val onlineIndex = isStationOnline.indexOfFirst { it == 1 }
                selectedStation = restaurantStations[onlineIndex]
                stationStatus.visibility = View.GONE
                layoutFunctions.setViewHeight(stationBtn, 60)
            } else {
                selectedStation = restaurantStations[0]
                stationStatus.visibility = View.VISIBLE
                stationStatus.text = restView.resources.getString(R.string.station_offline_label)
                layoutFunctions.setViewHeight(stationBtn, 80)
            }

            // One row per station, in the order of restaurantStations, so the index onStationClick
            // receives maps directly back into that list.
            val items = mutableListOf<Item>()
            for (i in restaurantStations.indices) {
                items.add(StationsRepoItem(StationsRepoItem.ViewModel(restaurantStations[i])))
            }
            (stationTable.adapter as GeneralAdapter).updateItems(items)

            if (stationExpanded) {
                stationArrow.rotation = 90f
                stationTable.visibility = View.VISIBLE
                stationBlurCover.visibility = View.VISIBLE
            } else {
                stationArrow.rotation = 0f
                stationTable.visibility = View.GONE
                stationBlurCover.visibility = View.GONE
            }

            stationBtn.setOnClickListener(null)
            stationBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (stationExpanded) {
                        stationTable.visibility = View.GONE
                        stationArrow.animate().rotation(0F).setDuration(150).start()
                        // Collapsing keeps the blur cover while the label still shows the
                        // selection prompt, so a station must be chosen first.
                        if (stationText.text == getString(R.string.station_selection_text)) {
                            stationBlurCover.visibility = View.VISIBLE
                        } else {
                            stationBlurCover.visibility = View.GONE
                        }
                    } else {
                        stationTable.visibility = View.VISIBLE
                        stationArrow.animate().rotation(90F).setDuration(150).start()
                        stationBlurCover.visibility = View.VISIBLE
                    }

                    stationExpanded = !stationExpanded
                }
            })
        } else {
            /* If there is only one station available, then hide the selection box and continue to order */
            selectedStation = restaurantStations[0]
            stationContainer.visibility = View.GONE
        }
        if (initStations) {
            initStations = false
            getMenuItemTypes()
        } else {
            selectMenu()
        }
    }

    /**
     * Shows the progress overlay and asks the presenter for the menu types on the main scope; the
     * presenter answers through onTypesFetched or getTypesFailed.
     */
    private fun getMenuItemTypes() {
        progressView.visibility = View.VISIBLE

        scope.launch(provider.main) {
            presenter.getTypes()
        }
    }

    /**
     * Types are loaded first and the menu second; showMenu finishes the load.
     */
    override fun onTypesFetched() {
        getMenu()
    }

    /**
     * Right button retries the type request; left button only hides the progress view and leaves
     * the screen without a menu.
     */
    override fun getTypesFailed() {
        twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
        twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
        twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
        twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
        twoButtonNotification(
            { getMenuItemTypes() },
            { doNothing() }
        )
    }

    private fun getMenu() {
        // Requests the menu for the selected restaurant name; the result arrives in showMenu or
        // getMenuFailed.
        presenter.getRestaurantMenu(GlobalVars.selectedRestaurant)
    }

    override fun setPresenter(presenter: RestaurantContract.IPresenter) {
        this.presenter = presenter
    }

    override fun getMenuFailed() {
        twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
        twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
        twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
        twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
        twoButtonNotification(
            { getMenu() },
            { doNothing() }
        )
    }

    /**
     * Called once the menu has loaded. The station blur cover stays up in the eat-here flow when
     * several stations exist and table service is off, because a station still has to be picked;
     * it then hides the progress overlay.
     */
    override fun showMenu() {
        selectMenu()

        if (!isPreOrder && !isTakeaway) {
            if (restaurantStations.size > 1 && !isTableService) {
                stationBlurCover.visibility = View.VISIBLE
            } else {
                stationBlurCover.visibility = View.GONE
            }
        }

        progressView.visibility = View.GONE
    }

    /**
     * Takeaway and pre-order use the single menus loaded for them, and otherwise the entry in
     * myMenus whose station matches the selected station's name. updateVisibleOrderData then
     * refreshes the badge and totals, moves the basket button and redraws the menu from the new
     * GlobalVars.myMenu.
     */
    private fun selectMenu() {
        if (isTakeaway) {
            GlobalVars.myMenu = GlobalVars.myTakeAwayMenu
        } else if (!isPreOrder) {
            // Without an entry for the selected station in GlobalVars.myMenus, as when the menu
            // load was given up, indexOfFirst returns -1 and the menu is empty.
            val selectedPosition =
                GlobalVars.myMenus.indexOfFirst { it.station == selectedStation.stationName }
            GlobalVars.myMenu = GlobalVars.myMenus.getOrNull(selectedPosition)?.menu ?: MenuModelStation(ArrayList(), ArrayList(), ArrayList(), ArrayList())
        } else {
            GlobalVars.myMenu = GlobalVars.myPreOrderMenu
        }
        updateVisibleOrderData()
    }

    /**
     * Compares the clicked text with the localized option labels. Direct clears a chosen pre-order
     * date, empties the basket when switching, and re-runs serve and station setup. Takeaway
     * empties the basket when switching, selects the first takeaway station and loads or swaps the
     * menu. Pre-order empties the basket when switching, selects the first pre-order station and
     * opens the date picker; the menu follows only after a date is confirmed.
     */
    override fun onPreOrderOptionClick(clickedOption: String) {
        preOrderBlurCover.visibility = View.GONE
        if (clickedOption == getString(R.string.pre_order_option_direct)) {
            preOrderTable.visibility = View.GONE
            preOrderArrow.animate().rotation(0F).setDuration(150).start()
            preOrderExpanded = false
            // Repeating Direct while already in eat-here mode only collapses the list and leaves
            // the basket and the selections untouched.
            if (!isEatHere) {
                if (isPreOrder) {
                    preOrderDateTime.visibility = View.GONE
                    preOrderDateTime.text = ""
                    layoutFunctions.setViewHeight(preOrderBtn, 60)
                    closeView(preOrderDateTimeView)
                }
                isEatHere = true
                isTakeaway = false
                isPreOrder = false
                GlobalVars.newOrder = ArrayList()
                GlobalVars.newOrderDense = ArrayList()
                GlobalVars.myMenuOptions = ArrayList()
                totalOrderPrice = 0
                totalOrderPriceExVat = 0
                totalOrderQuant = 0
                orderBasketButton.translationY = 0F
                resetMenuTable()
                redrawMenuTable()
                // Resetting the expanded flags and the serve prompt before setupServeContainer
                // makes the serve list (or, without table service, the station list) open again as
                // if new.
                stationExpanded = true
                serveExpanded = true
                serveText.text = getString(R.string.serve_selection_text)
                setupServeContainer()
            }
            preOrderText.text = clickedOption
        } else if (clickedOption == getString(R.string.pre_order_option_ta)) {
            if (!isTakeaway) {
                GlobalVars.newOrder = ArrayList()
                GlobalVars.newOrderDense = ArrayList()
                GlobalVars.myMenuOptions = ArrayList()
                totalOrderPrice = 0
                totalOrderPriceExVat = 0
                totalOrderQuant = 0
                orderBasketButton.translationY = 0F
                resetMenuTable()
                redrawMenuTable()
            }
            isEatHere = false
            isTakeaway = true
            isPreOrder = false
            isTableService = false
            serveContainer.visibility = View.GONE
            serveBlurCover.visibility = View.GONE
            stationContainer.visibility = View.GONE
            stationBlurCover.visibility = View.GONE
            // Takeaway orders go to the first station with canTakeAway equal to 1.
            selectedStation = restaurantStations.get(restaurantStations.indexOfFirst { it.canTakeAway == 1 })
            preOrderTable.visibility = View.GONE
            preOrderArrow.animate().rotation(0F).setDuration(150).start()
            preOrderExpanded = false
            preOrderText.text = clickedOption
            if (initStations) {
                initStations = false
                getMenuItemTypes()
            } else {
                selectMenu()
            }
        } else if (clickedOption == getString(R.string.pre_order_option_pre)) {
            if (!isPreOrder) {
                GlobalVars.newOrder = ArrayList()
                GlobalVars.newOrderDense = ArrayList()
                GlobalVars.myMenuOptions = ArrayList()
                totalOrderPrice = 0
                totalOrderPriceExVat = 0
                totalOrderQuant = 0
                orderBasketButton.translationY = 0F
                resetMenuTable()
                redrawMenuTable()
            }
            isEatHere = false
            isTakeaway = false
            isPreOrder = true
            isTableService = false
            serveContainer.visibility = View.GONE
            serveBlurCover.visibility = View.GONE
            stationContainer.visibility = View.GONE
            stationBlurCover.visibility = View.GONE
            // Pre-orders go to the first station with canPreOrder equal to 1.
            selectedStation = restaurantStations.get(restaurantStations.indexOfFirst { it.canPreOrder == 1 })
            val currentTime = Calendar.getInstance()
            val selectedTime = Calendar.getInstance()
            // An empty label means no date has been chosen yet, so the picker opens at the current
            // time; otherwise it reopens at the earlier choice.
            if (preOrderDateTime.text != "") {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                // Parses the text written by the date picker's confirm handler; if that text does
                // not match yyyy-MM-dd HH:mm, parse throws.
                selectedTime.time = sdf.parse(preOrderDateTime.text.toString())!!
            }
            preOrderDateTimeView.setCurrentTime(currentTime, selectedTime, GlobalVars.skipPlaces.get(GlobalVars.skipPlaces.indexOfFirst { it.name == GlobalVars.selectedRestaurant }))
            openView(preOrderDateTimeView, preOrderDateTimeViewHeight)
        } else {
            println("this should not happen")
        }
    }

    /**
     * Index 0 is self-service and index 1 is table service, the row order built in
     * setupServeContainer and tableNumberBtnClicked. Self-service empties the basket when
     * switching, re-runs station setup, and puts back the "table selected" row if a table number
     * had been set. Table service empties the basket when switching, hides the station picker,
     * selects the first table-service station and opens the number entry.
     */
    override fun onServeClick(clickedIndex: Int) {
        serveBlurCover.visibility = View.GONE
        when (clickedIndex) {
            0 -> {
                serveTable.visibility = View.GONE
                serveArrow.animate().rotation(0F).setDuration(150).start()
                serveExpanded = false
                if (serveText.text != getString(R.string.serve_self_selected)) {
                    GlobalVars.newOrder = ArrayList()
                    GlobalVars.newOrderDense = ArrayList()
                    GlobalVars.myMenuOptions = ArrayList()
                    totalOrderPrice = 0
                    totalOrderPriceExVat = 0
                    totalOrderQuant = 0
                    orderBasketButton.translationY = 0F
                    resetMenuTable()
                    redrawMenuTable()
                    stationExpanded = true
                    stationText.text = getString(R.string.station_selection_text)
                    setupStationContainer()
                    // The label is compared with the formatted table-number text for the current
                    // selectedTableNumber; a match means a number was entered, so the second row
                    // is set back from "edit number" to the plain table choice.
                    if (serveText.text == getString(R.string.serve_table_number, selectedTableNumber)) {
                        val newItems: MutableList<ServeRepoItem> = mutableListOf()
                        newItems.add(ServeRepoItem(ServeRepoItem.ViewModel(getString(R.string.serve_self_selected))))
                        newItems.add(ServeRepoItem(ServeRepoItem.ViewModel(getString(R.string.serve_table_selected))))
                        (serveTable.adapter as GeneralAdapter).updateItems(newItems)
                    }
                }
                serveText.text = getString(R.string.serve_self_selected)
                isTableService = false
            }
            1 -> {
                if (serveText.text != getString(R.string.serve_table_selected)) {
                    GlobalVars.newOrder = ArrayList()
                    GlobalVars.newOrderDense = ArrayList()
                    GlobalVars.myMenuOptions = ArrayList()
                    totalOrderPrice = 0
                    totalOrderPriceExVat = 0
                    totalOrderQuant = 0
                    orderBasketButton.translationY = 0F
                    resetMenuTable()
                    redrawMenuTable()
                }
                stationContainer.visibility = View.GONE
                stationBlurCover.visibility = View.GONE
                // Keeps the "table N" label when a number has already been entered, so reopening
                // the entry to edit does not lose it.
                if (serveText.text != getString(R.string.serve_table_number, selectedTableNumber)) {
                    serveText.text = getString(R.string.serve_table_selected)
                }
                selectedStation = restaurantStations.get(restaurantStations.indexOfFirst { it.canServeTable == 1 })
                isTableService = true
                openTableNumberView()
            }
        }
    }

    // ========== STATION SELECTION ==========
    override fun onStationClick(clickedIndex: Int) {
        // Called when the user clicks on one of the available stations, this function hides the stationTable RecyclerView,
        // changes the stationArrow to be pointed downwards, and if a different station was selected, changes the selectedStation instance variable
        // to match that of what the user selected, empties the order, resets the quantities and expanded states of the menu and selects the menu
        // for the station the user just selected. Finally it either shrinks the buttons or changes the stationStatus based on if the selected station is online or offline

        stationBlurCover.visibility = View.GONE
        stationTable.visibility = View.GONE
        stationArrow.animate().rotation(0f).setDuration(150L).start()                                     // Rotate the carrot so it is pointed downwards
        stationExpanded = false                                                                           // Set this to false because the user just collapsed the station recycleview
        // Compares the tapped station's name with the label text; only a different station clears
        // the basket and the menu state and loads that station's menu.
        if (restaurantStations[clickedIndex].stationName != stationText.text) {
            selectedStation = restaurantStations[clickedIndex]
            stationText.text = selectedStation.stationName
            GlobalVars.newOrder = arrayListOf()
            GlobalVars.newOrderDense = arrayListOf()
            GlobalVars.myMenuOptions = arrayListOf()
            totalOrderPrice = 0
            totalOrderPriceExVat = 0
            totalOrderQuant = 0

            // Works on the menu still in GlobalVars.myMenu, the previous station's menu, so its
            // expanded rows and counts are cleared before selectMenu switches to the new one.
            for (currSubtype in GlobalVars.myMenu.subtypes) {
                for (x in currSubtype.subtypeExpanded.indices) {
                    currSubtype.subtypeExpanded[x] = false                                                // Resets all subtype items to collapsed so expanded items don't remain expanded when switching station
                }

                for (currProduct in currSubtype.items) {                                                  // Loop through each product in subtype to change json model quantity field back to 0 if user has selected some of these items
                    for (x in currProduct.name.indices) {
                        currProduct.quantity[x] = 0
                    }
                }
            }

            for (i in GlobalVars.myMenu.typeExpanded.indices) {
                GlobalVars.myMenu.typeExpanded[i] = false
            }
            // selectMenu also refreshes the badge and totals, which were just zeroed.
            selectMenu()
        }

        if (preOrderContainer.visibility == View.VISIBLE && serveContainer.visibility == View.VISIBLE) {          // If the preOrder and serve buttons are shown, then shrink the buttons after a station is selected
            shrinkButtons()
            return
        }

        // Show if the station the user selects is online or not
        if (selectedStation.online != 1) {
            stationStatus.visibility = View.VISIBLE
            stationStatus.text = resources.getString(R.string.station_offline_label)
            layoutFunctions.setViewHeight(stationBtn, 80)
        } else {
            stationStatus.visibility = View.GONE
            layoutFunctions.setViewHeight(stationBtn, 60)

        }
    }

    private fun shrinkButtons() {
        // Shrink the preOrderBtn, the serveBtn and the stationBtn, hide their arrows and the stationStatus,
        // and show the expandButtonsBtn so the user can bring the buttons back to their normal height.
        buttonsExpanded = false
        // getRelativeHeight turns the same design heights used by setViewHeight into pixels: 60
        // for a normal button, 80 for the station button with its offline line, and 30 or 40 once
        // shrunk.
        val shortHeight = layoutFunctions.getRelativeHeight(30)
        val stationShort = layoutFunctions.getRelativeHeight(40)
        val expandedHeight = layoutFunctions.getRelativeHeight(60)
        val stationOfflineHeight = layoutFunctions.getRelativeHeight(80)
        expandButtonsBtn.visibility = View.VISIBLE
        preOrderArrow.visibility = View.GONE
        serveArrow.visibility = View.GONE
        stationArrow.visibility = View.GONE
        stationStatus.visibility = View.GONE
        // Each frame writes the animated height and reassigns layoutParams, which requests a new
        // layout so the button actually resizes.
        val preOrderAnimation = ValueAnimator.ofInt(expandedHeight, shortHeight)
        preOrderAnimation.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            preOrderBtn.layoutParams.height = value
            preOrderBtn.layoutParams = preOrderBtn.layoutParams
        }
        val serveAnimation = ValueAnimator.ofInt(expandedHeight, shortHeight)
        serveAnimation.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            serveBtn.layoutParams.height = value
            serveBtn.layoutParams = serveBtn.layoutParams
        }
        // An offline station's button starts from 80 because setupStationContainer or
        // onStationClick made it taller for the status line.
        val stationsAnimation = when (selectedStation.online) {
            1 -> ValueAnimator.ofInt(expandedHeight, stationShort)
            else -> ValueAnimator.ofInt(stationOfflineHeight, stationShort)
        }
        stationsAnimation.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            stationBtn.layoutParams.height = value
            stationBtn.layoutParams = stationBtn.layoutParams
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(preOrderAnimation, serveAnimation, stationsAnimation)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250
        animatorSet.start()

        // Update the stationText to match the name of the station the user is viewing
        if (selectedStation.online == 1) {
            // With the status line hidden, the offline state moves into the label itself; the
            // expand button later restores the bare name.
            stationText.text = selectedStation.stationName
        } else {
            stationText.text = selectedStation.stationName + " (" + this.getString(R.string.station_offline_label) + ")"
        }
    }

    private fun shrinkButtonsIfNeeded() {
        // Only shrink the buttons if the preOrder, serve and station containers are all shown
        // and the buttons are still expanded.
        if (preOrderContainer.visibility == View.VISIBLE && serveContainer.visibility == View.VISIBLE && stationContainer.visibility == View.VISIBLE && buttonsExpanded) {
            shrinkButtons()
        }
    }

    // ========== OPEN AND CLOSE TABLE NUMBER VIEW ==========

    private fun openTableNumberView() {
        // The tableNumberView slides up from below, the orderSummaryBlurCover moves up with it and fades in.
        orderSummaryBlurCover.isClickable = true
        orderSummaryBlurCover.isFocusable = true
        val slideUp = ObjectAnimator.ofFloat(tableNumberView, "translationY", 0f)
        // The blur cover moves up by the same height as the sliding view, so it ends just above
        // the view and covers the rest of the screen.
        val blurCoverBackup = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", -tableNumberViewHeight.toFloat())
        // Fades the cover from transparent to 0.7 alpha over the same 250 ms.
        val blurFade = ValueAnimator.ofFloat(0f, 0.7f)
        blurFade.addUpdateListener {
            val alpha = it.animatedValue as Float
            orderSummaryBlurCover.alpha = alpha
        }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(slideUp, blurCoverBackup, blurFade)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250
        animatorSet.start()

        // When the user presses the orderSummaryBlurCover, the tableNumberView gets closed
        orderSummaryBlurCover.setOnClickListener { closeTableNumberView() }
    }

    private fun closeTableNumberView() {
        // Slides the tableNumberView back down and fades out the orderSummaryBlurCover.
        // This method is run from the close button, after a table number is chosen, or when the user presses on the orderSummaryBlurCover

        // First shrink up the keyboard if need be
        val context = requireContext()
        layoutFunctions.hideKeyboard(context, activity?.currentFocus)
        tableNumberView.tableNumberEditText.clearFocus()

        val slideDown = ObjectAnimator.ofFloat(tableNumberView, "translationY", tableNumberViewHeight.toFloat())
        val blurCoverBackup = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", 0f)
        val blurFade = ValueAnimator.ofFloat(0.7f, 0f)
        blurFade.addUpdateListener {
            val alpha = it.animatedValue as Float
            orderSummaryBlurCover.alpha = alpha
        }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(slideDown, blurFade, blurCoverBackup)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.start()

        // If the serve list is still expanded, its blur cover comes back so a serve choice is
        // still required.
        if (serveExpanded) {
            serveBlurCover.visibility = View.VISIBLE
        }
        // Clearing the field means the next opening starts empty.
        tableNumberView.tableNumberEditText.text.clear()

        // The cover stops taking taps once closed, so touches reach the menu again.
        orderSummaryBlurCover.isClickable = false
        orderSummaryBlurCover.isFocusable = false
    }

    // ========== TABLE NUMBER VIEW ==========
    override fun tableNumberCloseBtnClicked() {
        closeTableNumberView()
    }

    /**
     * Stores the number, turns the list's second row into "edit number", shows the chosen table on
     * the button, collapses the list and closes the entry view. The first completed selection then
     * loads the menu; later ones only swap it.
     */
    override fun tableNumberBtnClicked(tableNumber: Int) {
        selectedTableNumber = tableNumber
        val serveList = mutableListOf<Item>()
        serveList.add(ServeRepoItem(ServeRepoItem.ViewModel(this.getString(R.string.serve_self_selected))))
        serveList.add(ServeRepoItem(ServeRepoItem.ViewModel(this.getString(R.string.serve_table_edit_number))))
        (serveTable.adapter as GeneralAdapter).updateItems(serveList)
        serveText.text = this.getString(R.string.serve_table_number, selectedTableNumber)
        serveTable.visibility = View.GONE
        serveArrow.animate().rotation(0f).setDuration(150).start()                                            // Rotate the carrot so it is pointed downwards
        serveExpanded = false
        closeTableNumberView()
        if (initStations) {
            initStations = false
            getMenuItemTypes()
        } else {
            selectMenu()
        }
    }

    // ========== RYC COLLAPSE METHODS ==========
    override fun onTypeClick(itemMinY: Int, itemHeight: Int) {
        shrinkButtonsIfNeeded()                                                                                   // Try to shrink the buttons if all the button containers are shown and the buttons are still expanded
        scrollRvIfNeeded(itemMinY, itemHeight)
    }

    /**
     * Subtypes behave like types: a tap may shrink the selector buttons and scrolls the opened row
     * into view.
     */
    override fun onSubtypeClick(itemMinY: Int, itemHeight: Int) {
        shrinkButtonsIfNeeded()                                                                                   // Try to shrink the buttons if all the button containers are shown and the buttons are still expanded
        scrollRvIfNeeded(itemMinY, itemHeight)
    }

    /**
     * Usable bottom = status bar + screen height − navigation bar (twice while the basket button
     * is up), raised by the height of each visible selector container. The list's top on screen =
     * status bar + bottom of the top view + bottoms of the visible buttons. If the item's bottom
     * (minY + height) is past the usable bottom, the list scrolls by minY − list top, which moves
     * the item's top to the top of the list.
     */
    private fun scrollRvIfNeeded(itemMinY: Int, itemHeight: Int) {
        //if part of the item is not visible
        //need to know available screen height
        var screenHeightAvailable: Int = if (isOrderBasketBtnUp) {
            (GlobalVars.statusBarHeight + GlobalVars.actualScreenHeight - (GlobalVars.bottomNavViewHeight * 2)).toInt()
        } else {
            (GlobalVars.statusBarHeight + GlobalVars.actualScreenHeight - GlobalVars.bottomNavViewHeight).toInt()
        }

        // These are the containers' layout heights, added when the container is visible.
        if (preOrderContainer.visibility == View.VISIBLE) screenHeightAvailable += preOrderContainer.layoutParams.height
        if (serveContainer.visibility == View.VISIBLE) screenHeightAvailable += serveContainer.layoutParams.height
        if (stationContainer.visibility == View.VISIBLE) screenHeightAvailable += stationContainer.layoutParams.height

        // View.bottom values are positions inside their parents, added up here as heights.
        var menuTableOffset: Float = if(preOrderContainer.visibility == View.VISIBLE) {
            GlobalVars.statusBarHeight + topView.bottom + preOrderBtn.bottom
        } else {
            GlobalVars.statusBarHeight + topView.bottom
        }
        if (serveContainer.visibility == View.VISIBLE) menuTableOffset += serveBtn.bottom.toFloat()
        if (stationContainer.visibility == View.VISIBLE) menuTableOffset += stationBtn.bottom.toFloat()

        //if a portion of the item is hidden scroll menuTable, if equal passes, if one pixel over it scrolls
        val hiddenPixels = if(itemMinY + itemHeight > screenHeightAvailable) {
            // Example: status bar 80, screen 2000, navigation bar 150 with the basket up gives
            // 1780; an item at minY 1700 with height 200 ends at 1900, so with a list top of 240
            // the list scrolls by 1460.
            itemMinY - menuTableOffset.toInt()
        } else {
            0
        }
        menuTable.smoothScrollBy(0, hiddenPixels, DecelerateInterpolator())
    }

    /**
     * Redraws first so the open comment field is laid out, then scrolls by how far the item's
     * bottom overshoots the usable height. Example: usable 1780 and itemMaxY 1900 scroll 120
     * pixels; 1780 or less does not scroll.
     */
    override fun onItemCommentExpanded(itemMaxY: Int) {
        redrawMenuTable()
        val screenHeightAvailable: Int = if(isOrderBasketBtnUp) {
            (GlobalVars.statusBarHeight + GlobalVars.actualScreenHeight - (GlobalVars.bottomNavViewHeight * 2)).toInt()
        } else {
            (GlobalVars.statusBarHeight + GlobalVars.actualScreenHeight - GlobalVars.bottomNavViewHeight).toInt()
        }

        //if a portion of the item is hidden scroll menuTable, if equal passes, if one pixel over it scrolls
        val hiddenPixels = if (itemMaxY > screenHeightAvailable) {
            itemMaxY - screenHeightAvailable
        } else {
            0
        }
        menuTable.smoothScrollBy(0, hiddenPixels, DecelerateInterpolator())
    }

    /**
     * Lowers the summary row's count, then, in every menu item with the same name, removes the
     * first comment slot equal to that row's comment and lowers the menu quantity. A row that
     * reaches 0 is removed. newOrder and the totals are rebuilt, and the summary closes when the
     * basket is empty or gets a new adapter otherwise.
     */
    override fun orderSumMinusClicked(tablePosition: Int) {
        GlobalVars.newOrderDense[tablePosition].quants--
        val itemName : String = GlobalVars.newOrderDense[tablePosition].copy().items
        for(subType in GlobalVars.myMenu.subtypes) {
            for (item in subType.items) {
                for(x in item.name.indices) {
                    if(item.name[x] == itemName) {
                        //if menuItem has a match
                        for (y in item.itemComment[x].indices) {
                            if (item.itemComment[x][y] == GlobalVars.newOrderDense[tablePosition].comments) {
                                //where newOrder comment matches menu option comment
                                //remove it
                                item.itemComment[x].removeAt(y)
                                item.commentAdded[x].removeAt(y)
                                item.quantity[x]--

                                //if quantity items goes to 0 collapse the expanded layout
                                if(item.quantity[x] == 0) {
                                    item.itemCommentExpanded[x] = false
                                }
                                // This break leaves only the comment loop, so one slot is removed
                                // for each menu item with that name.
                                break
                            }
                        }
                    }
                }
            }
        }
        if(GlobalVars.newOrderDense[tablePosition].quants ==0) {
            GlobalVars.newOrderDense.removeAt(tablePosition)
            updateNewOrder()
            updateOrderItemData()
            if(GlobalVars.newOrderDense.isEmpty()) {
                closeView(orderSummaryView)
                isOrderSummaryOpen = false
            } else {
                // Setting the adapter to null and then creating a new one rebinds the list to the
                // shorter dense order.
                orderSummaryView.orderSumTable.adapter = null
                orderSummaryView.orderSumTable.adapter = OrderSummaryAdapter(this).apply { notifyDataSetChanged() }
            }
        } else {
            updateNewOrder()
            updateOrderItemData()
        }
        //update bottom order summary
        totalNumOfItems.text = totalOrderQuant.toString()
        // Summary count and total are rewritten after the totals were recomputed above.
        orderSummaryView.orderSumNumOfItems.text = resources.getString(R.string.order_sum_numOfItems, totalOrderQuant)
        val presentPrice = layoutFunctions.presentPrice(totalOrderPrice)
        orderSummaryView.orderSumTotalPrice.text = resources.getString(R.string.order_sum_total_price, presentPrice, GlobalVars.selectedCurrency)
    }

    /**
     * Mirrors orderSumMinusClicked: raises the row's count and, in each menu item with the same
     * name, adds one more comment slot equal to the row's comment, so the slot count matches the
     * quantity.
     */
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
                            if (item.itemComment[x][y] == existingComment) {
                                //where newOrder comment matches menu option comment
                                //add existing to menu
                                item.itemComment[x].add(GlobalVars.newOrderDense[tablePosition].copy().comments)
                                // commentAdded mirrors itemComment slot by slot and is true for a
                                // slot with a non-empty comment.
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

    /**
     * Handles minus on a menu stepper, and only for items already in the basket. A plain item (no
     * options, no comment) drops its last comment slot and unit; at 0 its slots are cleared and
     * its basket row removed, otherwise the row's count drops. An item with options or a comment
     * opens a chooser when it has more than one basket row, and is handled like a plain item when
     * it has only one.
     */
    override fun onItemMinusClicked(itemName: String,
                                    stepperVal: Int,
                                    hasComment: Boolean,
                                    hasOption: Int) {
        shrinkButtonsIfNeeded()
        val newOrders = GlobalVars.newOrderDense.map {
            it.items
        }
        if (newOrders.contains(itemName)) {
            if (hasOption != 1 && !hasComment) {
                // The first basket row with this name is the one whose count is changed.
                indexOfItem = newOrders.indexOf(itemName)
                GlobalVars.myMenu.subtypes.forEach { subtype ->
                    subtype.items.forEach { itemsObj ->
                        val itemNames = itemsObj.name
                        for (i in 0 until itemNames.size) {
                            if (itemNames[i] == itemName) {
                                // Slots are removed from the end, so the unit added last goes
                                // first.
                                itemsObj.itemComment[i].removeAt(itemsObj.itemComment[i].lastIndex)
                                itemsObj.commentAdded[i].removeAt(itemsObj.commentAdded[i].lastIndex)
                                --itemsObj.quantity[i]
                                if (itemsObj.quantity[i] == 0) {
                                    itemsObj.itemComment[i] = arrayListOf()
                                    itemsObj.commentAdded[i] = arrayListOf()
                                    itemsObj.itemCommentExpanded[i] = false
                                    GlobalVars.newOrderDense.removeAt(indexOfItem)
                                } else {
                                    GlobalVars.newOrderDense[indexOfItem].quants--
                                }
                                // The break leaves the name loop of this menu entry only; other
                                // subtypes are still scanned.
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
                // Several rows of one item differ in comment or options, so the user has to pick
                // which unit to remove.
                if(ordersList.size > 1) {
                    // Clearing the layout manager and the adapter before setting new ones rebuilds
                    // the chooser from scratch for this item name.
                    removeItemTable.layoutManager = null
                    removeItemTable.adapter = null
                    removeItemTable.layoutManager = LinearLayoutManager(removeItemTable.context)
                    removeItemTable.adapter = RemoveItemAdapter(this@RestaurantFragment)
                    (removeItemTable.adapter as RemoveItemAdapter).updateTable(itemName)
                    // Waits for one layout pass so measuredHeight is known, removes itself so it
                    // runs only once, then slides the chooser up by that height.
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
                            val itemNames = itemsObj.name
                            for (i in 0 until itemNames.size) {
                                if (itemNames[i] == itemName) {
                                    itemsObj.itemComment[i].removeAt(itemsObj.itemComment[i].lastIndex)
                                    itemsObj.commentAdded[i].removeAt(itemsObj.commentAdded[i].lastIndex)
                                    --itemsObj.quantity[i]
                                    if (itemsObj.quantity[i] == 0) {
                                        itemsObj.itemComment[i] = arrayListOf()
                                        itemsObj.commentAdded[i] = arrayListOf()
                                        itemsObj.itemCommentExpanded[i] = false
                                        GlobalVars.newOrderDense.removeAt(indexOfItem)
                                    } else {
                                        GlobalVars.newOrderDense[indexOfItem].quants--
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
     * Removes one unit of the chosen basket row: the menu item's comment slot equal to that row's
     * comment goes, its quantity drops, and the row's count drops or the row is removed. The
     * chooser is rebuilt and reopened at its new height while the item still has more than one
     * row, and closed otherwise.
     */
    override fun onItemRemoveClick(removeOrderItem: NewOrderModel) {
        // indexOf uses the data class's value equality, so the first row equal to the clicked one
        // is changed.
        val removeIndex = GlobalVars.newOrderDense.indexOf(removeOrderItem)
        val itemName = removeOrderItem.items
        GlobalVars.myMenu.subtypes.forEach { subtype ->
            subtype.items.forEach { itemsObj ->
                val itemNames = itemsObj.name
                for (i in 0 until itemNames.size) {
                    if (itemNames[i] == itemName) {
                        for (itemComment in 0 until itemsObj.itemComment[i].size) {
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
        // Counts are compared before removal: a row of 1 is deleted, anything larger is lowered by
        // one.
        if (removeOrderItem.quants > 1) {
            GlobalVars.newOrderDense[removeIndex].quants--
        } else {
            GlobalVars.newOrderDense.removeAt(removeIndex)
        }
        val ordersList = GlobalVars.newOrderDense.filter {
            it.items == itemName
        }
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

    /**
     * An item with options stores its details in the Tmp fields, asks the presenter for its
     * options and shows progress; showOptions and orderOptionsBtnClicked finish the addition. A
     * plain item gets one more empty comment slot in the menu, then the first basket row with this
     * name and an empty comment gets +1, or a new row with a count of 1 is added. Either way the
     * menu scrolls if the item reaches below the raised basket button.
     */
    override fun onItemPlusClicked(itemMaxY: Int,
                                   stepperVal: Int,
                                   itemId: Int,
                                   itemName: String,
                                   itemPrice: Int,
                                   itemPriceExVat: Int,
                                   hasOption: Int) {
        shrinkButtonsIfNeeded()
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
                    val itemNames = itemsObj.name
                    for (i in 0 until itemNames.size) {
                        if (itemNames[i] == itemName) {
                            // Each unit has one slot in itemComment and commentAdded, so the slot
                            // lists stay as long as the quantity.
                            ++itemsObj.quantity[i]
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
                // A row with a comment stays separate; a plain unit joins only a row whose comment
                // is empty.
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
                    // Arguments in order: id, name, count 1, price, price ex VAT, empty comment,
                    // hasOptions 0, empty content key and no options.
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
        // Example: status bar 80 + screen 2000 − 2 × 150 gives 1780; an item ending at 1850
        // scrolls 70 pixels, and one ending at 1780 does not scroll.
        val smoothScrollByVal = if (itemMaxY > maxY) {
            itemMaxY - maxY
        } else {
            0
        }
        menuTable.smoothScrollBy(0, smoothScrollByVal, DecelerateInterpolator())
    }

    /**
     * Writes the comment onto the unit at commentPosition (0-based) among the units in newOrder
     * with this name, then rebuilds newOrderDense by grouping equal units. Example: newOrder A, A,
     * B with a comment for position 1 gives dense rows A (""), A ("x") and B, each with count 1.
     */
    override fun onCommentAdded(itemName: String, commentPosition: Int, comment: String) {
        // The dense order is rebuilt from newOrder, so any earlier grouping is dropped here.
        GlobalVars.newOrderDense = arrayListOf()
        val myTmpOrderItems = arrayListOf<NewOrderModel>()
        var j = 0

        for (i in 0 until GlobalVars.newOrder.size) {
            if (GlobalVars.newOrder[i].items == itemName) {
                // j counts the units seen with this name, so j − 1 is the unit's position among
                // them.
                j++
                if (commentPosition == j - 1) {
                    GlobalVars.newOrder[i].comments = comment
                }
            }
            // contains compares against a unit whose count is 1, so the dense rows must keep a
            // count of 1 while grouping; the real counts build up in myTmpOrderItems at the same
            // index and are copied over afterwards.
            if (GlobalVars.newOrderDense.contains(GlobalVars.newOrder[i])) {
                val itemAppeared =
                    myTmpOrderItems[GlobalVars.newOrderDense.indexOf(GlobalVars.newOrder[i])]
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

        // Copies the grouped counts into the dense rows only now, after all equality checks are
        // done.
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
        // Posting delays the refresh until the current event has finished.
        orderOptionsView.orderOptionsTypeTable.post {
            (orderOptionsView.orderOptionsTypeTable.adapter as OrderOptionsAdapter).notifyDataSetChanged()
        }
        // Every option group with mandatory equal to 1 needs at least one chosen option; all() is
        // true for an empty list, so an item without mandatory groups can be confirmed at once.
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
            // The confirm button takes clicks only while the mandatory rule holds.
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

    /**
     * Builds the chosen options and adds the item to the basket. If the item is already there and
     * has a row with an empty comment, only the first such row is compared: equal options raise
     * its count, different options add a new row. Without such a row, or for a new item, a row is
     * added. The menu then gets one more unit and an empty comment slot, the totals are rebuilt
     * and the options view closes.
     */
    private fun orderOptionsBtnClicked() {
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

        // The new row gets its own copies of the options, separate from the list used for
        // comparison.
        val newOrderYetNoOptions = orderItemOptions.map { it.copy() } as ArrayList<NewOrderOptionsModel>

        if (GlobalVars.newOrderDense.map { it.items }.contains(itemNameTmp)) {
            val commentExists =
                GlobalVars.newOrderDense.filter { it.items == itemNameTmp }

            if (commentExists.map { it.comments }.contains("")) {
                for (i in 0 until commentExists.size) {
                    if (commentExists[i].comments == "") {
                        // List equality compares the options element by element with the data
                        // class equals, so name, prices and content key must all match.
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
            // The first row of an item takes the stepper value captured on the tap as its count,
            // while the menu quantity below rises by one.
            GlobalVars.newOrderDense.add(
                NewOrderModel(
                    itemIdTmp, itemNameTmp, stepperValTmp,
                    itemPriceTmp, itemPriceExVatTmp,
                    itemCommentTmp, 1, "", newOrderYetNoOptions
                )
            )
        }

        GlobalVars.myMenu.subtypes.forEach {
            it.items.forEach {
                for (index in 0 until it.name.size) {
                    if (it.name[index] == itemNameTmp) {
                        it.quantity[index] = it.quantity[index] + 1
                        it.itemComment[index].add("")
                        it.commentAdded[index].add(false)
                        break
                    }
                }
            }
        }
        updateNewOrder()
        updateOrderItemData()
        closeView(orderOptionsView)
    }

    /**
     * On success, resets the confirm button to disabled, rebuilds the option list at wrap-content
     * size and waits for one layout pass to measure it. The view's full height, list plus fixed
     * parts, is capped at the space between the bottom of the top view and the navigation bar. A
     * list that is too tall is shrunk together with its placeholder. On failure, the popup's right
     * button requests the options again.
     */
    override fun showOptions(success: Boolean) {
        if (success) {

            progressView.visibility = View.GONE
            layoutFunctions.hideKeyboard(context!!, view)
            orderOptionsView.orderOptionsBtn.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_palette_gray_base))
            orderOptionsView.orderOptionsBtn.isClickable = false
            orderOptionsView.orderOptionsBtn.isFocusable = false
            orderOptionsView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            orderOptionsView.orderOptionsTypeTable.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            orderOptionsView.orderOptionsTypeTable.adapter = null
            orderOptionsView.orderOptionsTypeTable.adapter = OrderOptionsAdapter(this)
            (orderOptionsView.orderOptionsTypeTable.adapter as OrderOptionsAdapter).notifyDataSetChanged()

            orderOptionsView.orderOptionsTypeTable.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    orderOptionsView.orderOptionsTypeTable.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // Space is measured in screen pixels from the top view's on-screen position
                    // plus its layout height down to the navigation bar.
                    val screenHeight = resources.displayMetrics.heightPixels
                    val optionsTypeTableHeight = orderOptionsView.orderOptionsTypeTable.measuredHeight
                    val fixedViewHeights = orderOptionsView.setupHeight()
                    // full required height = options list + fixed parts of the view
                    val fullHeight = optionsTypeTableHeight + fixedViewHeights

                    val position = intArrayOf(0, 0)
                    topView.getLocationOnScreen(position)
                    val topViewPosition = position[1] + topView.layoutParams.height
                    val maxAvailableHeight = screenHeight - topViewPosition - GlobalVars.bottomNavViewHeight

                    // Example: screen 2000, top view ending at 250 and navigation bar 150 leave
                    // 1600; a list of 1500 plus 300 fixed gives 1800, so the list and its
                    // placeholder are set to 1300 and the view opens at 1600.
                    if (fullHeight > maxAvailableHeight) {
                        // too big: shrink the list + placeholder and open at the max
                        val newTableHeight = maxAvailableHeight - fixedViewHeights
                        var tempLayoutParams = orderOptionsView.orderOptionsTypeTable.layoutParams
                        tempLayoutParams.height = newTableHeight
                        orderOptionsView.orderOptionsTypeTable.layoutParams = tempLayoutParams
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
            twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)

            twoButtonNotification( { presenter.getOptions(itemIdTmp.toString()) }, {doNothing()} )
        }
    }

    /**
     * Expands each dense row into count separate units of quantity 1. Example: rows A×3 and B×1
     * give A, A, A, B. The units of one row share the single options copy made for that row. Must
     * run before updateOrderItemData, which checks whether newOrder is empty.
     */
    private fun updateNewOrder() {
        GlobalVars.newOrder = mutableListOf()
        for (i in GlobalVars.newOrderDense.indices) {
            // Copy the options so the new order doesn't share NewOrderOptionsModel instances with the dense order
            val optionsCopy = GlobalVars.newOrderDense[i].options.mapTo(ArrayList()) { it.copy() }
            if (GlobalVars.newOrderDense[i].quants > 1) {
                // 0..<n is half-open, so a count of 3 adds units 0, 1 and 2.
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

    /**
     * Each row adds count × (price + each option price), the option part only when hasOptions is
     * 1; the ex-VAT total adds up the same way. Example: 2 × (5000 + 1000) gives 12000. The
     * summary closes if the basket became empty while it was open, and the visible figures are
     * then refreshed.
     */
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
        // Reads newOrder, so updateNewOrder has to run first for this check to see the current
        // basket.
        if (GlobalVars.newOrder.map { it.quants }.isEmpty() && isOrderSummaryOpen) {
            closeView(orderSummaryView)
            isOrderSummaryOpen = false
        }
        updateVisibleOrderData()
    }

    /**
     * Writes the badge and summary texts, slides the basket button up by the navigation bar height
     * when any item is in the basket (back to 0 otherwise), redraws the menu with its scroll
     * position kept and hides the keyboard.
     */
    private fun updateVisibleOrderData(){
        totalNumOfItems.text = totalOrderQuant.toString()

        orderSummaryView.orderSumNumOfItems.text = resources.getString(R.string.order_sum_numOfItems, totalOrderQuant)
        val presentedTotalOrderPrice = layoutFunctions.presentPrice(totalOrderPrice)
        orderSummaryView.orderSumTotalPrice.text = resources.getString(R.string.order_sum_total_price, presentedTotalOrderPrice, GlobalVars.selectedCurrency)

        val slideDownAnimation: ObjectAnimator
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
        layoutFunctions.hideKeyboard(context!!, activity?.currentFocus)
    }

    /**
     * Checkout starts with an opening check; the answer arrives in checkPlaceOpenResult or
     * checkPlaceOpenFailed, and the progress overlay stays up until one of them hides it.
     */
    private fun orderSummaryPressed() {
        progressView.visibility = View.VISIBLE
        presenter.checkPlaceOpen(GlobalVars.selectedRestaurant)
    }

    override fun checkPlaceOpenFailed() {
        println("RestaurantFragment, checkPlaceOpenFailed")
        twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
        twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
        twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
        twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
        twoButtonNotification(this::orderSummaryPressed, this::doNothing)
    }

    /**
     * Pre-orders open the summary whether or not the place is open. Other orders need the place
     * open and then a fresh station list so the chosen station's online state can be checked; a
     * closed place shows the closed popup.
     */
    override fun checkPlaceOpenResult(isOpen: Boolean) {
        if (isOpen) {
            if (isPreOrderEnabled && isPreOrder) {
                progressView.visibility = View.GONE
                orderSummaryView.orderSumBuyBtn.text = getString(R.string.order_sum_pre_order_button)
                openOrderSummary()
            } else {
                orderSummaryView.orderSumBuyBtn.text = getString(R.string.order_sum_buy_button)
                getStationList()
            }
        } else {
            if (isPreOrderEnabled && isPreOrder) {
                progressView.visibility = View.GONE
                orderSummaryView.orderSumBuyBtn.text = getString(R.string.order_sum_pre_order_button)
                openOrderSummary()
            } else {
                oneButtonPopUp.popUpTitle.text = getString(R.string.place_closed_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.place_closed_message,
                    GlobalVars.selectedRestaurant
                )
                oneButtonPopUp.popUpButton.text = getString(R.string.place_closed_btn)
                inactiveCheckOutPopup()
            }
        }
    }

    private fun getStationList() {
        // Without connectivity, a popup offers to retry this same call; with it, the result comes
        // back through onStationsReady.
        if (networkFunctions.checkConnectivity(context!!)) {
            networkFunctions.getStations(GlobalVars.selectedRestaurant, this)
        } else {
            twoButtonPopUp.popupTitle.text = getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_network_btn_left)
            twoButtonNotification(this::getStationList, this::doNothing)
        }
    }

    /**
     * Reloads this restaurant's stations from GlobalVars and checks the selected station's online
     * flag by name. A station missing from the new list counts as offline, and the offline popup
     * is shown instead of the summary.
     */
    override fun onStationsReady(success: Boolean) {
        if (success) {
            for (i in 0 until GlobalVars.skipPlaces.size) {
                if (GlobalVars.skipPlaces[i].name == GlobalVars.selectedRestaurant)
                    restaurantStations = GlobalVars.skipPlaces[i].stations
            }
            var stationOnline = false
            for (i in 0 until restaurantStations.size) {
                if (restaurantStations[i].stationName == selectedStation.stationName)
                    stationOnline = restaurantStations[i].online == 1
            }
            if (stationOnline) {
                progressView.visibility = View.GONE
                openOrderSummary()
            } else {
                oneButtonPopUp.popUpTitle.text = getString(R.string.station_offline_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.station_offline_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.station_offline_btn)
                inactiveCheckOutPopup()
            }

        } else {
            twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
            twoButtonNotification(this::getStationList, this::doNothing)
        }
    }

    /**
     * Hides progress and opens the one-button popup, with both its button and the blur cover
     * closing it.
     */
    private fun inactiveCheckOutPopup() {
        progressView.visibility = View.GONE
        oneButtonPopUp.popUpButton.setOnClickListener { closeView(oneButtonPopUp) }
        orderSummaryBlurCover.setOnClickListener {
            closeView(
                oneButtonPopUp
            )
        }
        openOneButtonPopup()
    }

    /**
     * With saved cards, the change-card button is visible only for more than one card, and the
     * card with isDefault "yes" is preselected; the !! requires one such card. After layout the
     * basket list is capped at a third of the screen height, and the summary's height is its fixed
     * parts plus that list, which also becomes the summary's open translation. Example: screen
     * 2100 and list 900 give a list of 700. Without cards, a popup leads to registration or to
     * adding a card.
     */
    private fun openOrderSummary() {
        if (GlobalVars.myCards.isNotEmpty()) {
            if (GlobalVars.myCards.size > 1) {
                orderSummaryView.orderSumChangeCardBtn.visibility = View.VISIBLE
            } else {
                orderSummaryView.orderSumChangeCardBtn.visibility = View.INVISIBLE
            }
            chosenCard = GlobalVars.myCards.find { it.isDefault == "yes" }!!
            orderSummaryView.setupDefaultCard(chosenCard)
            orderSummaryView.orderSumTable.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            orderSummaryView.orderSumTable.layoutManager = null
            orderSummaryView.orderSumTable.layoutManager = LinearLayoutManager(context)
            orderSummaryView.orderSumTable.adapter = null
            orderSummaryView.orderSumTable.adapter = OrderSummaryAdapter(this@RestaurantFragment).apply {
                notifyDataSetChanged()
            }
            orderSummaryView.orderSumTable.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    orderSummaryView.orderSumTable.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val tableHeight = orderSummaryView.orderSumTable.measuredHeight

                    val extraViewsHeight = orderSummaryView.setupHeights()
                    //Get the orderSumTable params and set their height accordingly
                    val orderSumTableHeight = when {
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
                    orderSummaryTranslationY = params.height
                    openView(orderSummaryView, orderSummaryTranslationY)
                    isOrderSummaryOpen = true
                }
            })
        } else {
            //Open a pop up that tells the customer that they need to log in or add a card before placing an order.
            if (GlobalVars.loggedInUser.isNullOrEmpty()) {
                // Without a logged-in user, the popup leads to registration. A user with no cards
                // goes to adding a card instead.
                oneButtonPopUp.popUpTitle.text = getString(R.string.order_no_account_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.order_no_account_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.order_no_account_button)
                oneButtonPopUp.popUpButton.setOnClickListener(RestaurantFragmentOpenOrderSummaryRegisterClickListener(this))
            } else {
                oneButtonPopUp.popUpTitle.text = getString(R.string.order_no_card_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.order_no_card_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.order_no_card_button)
                oneButtonPopUp.popUpButton.setOnClickListener(RestaurantFragmentOpenOrderSummaryAddCardClickListener(this))
            }
            orderSummaryBlurCover.setOnClickListener {
                closeView(oneButtonPopUp)
            }
            openOneButtonPopup()
        }
    }

    private fun restInfoBtnClicked() {
        // The info view and the blur cover move up by the info view's own height; the order
        // summary stays where it is underneath.
        val blurHeight = -restInfoView.setupHeights()
        val animator = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", blurHeight)
        val restInfoAnimator = ObjectAnimator.ofFloat(restInfoView, "translationY", blurHeight)
        val set = AnimatorSet()
        set.playTogether(animator, restInfoAnimator)
        set.interpolator = DecelerateInterpolator()
        set.duration = 250
        set.start()
        orderSummaryBlurCover.setOnClickListener {
            closeRestInfoView()
        }
    }

    private fun closeRestInfoView() {
        // Returns the blur cover to the summary's offset, and a tap on it closes the whole
        // summary.
        val animator = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", -orderSummaryTranslationY.toFloat())
        val restInfoAnimator = ObjectAnimator.ofFloat(restInfoView, "translationY", 0F)
        val set = AnimatorSet()
        set.playTogether(animator, restInfoAnimator)
        set.interpolator = DecelerateInterpolator()
        set.duration = 250
        set.start()
        orderSummaryBlurCover.setOnClickListener {
            closeView(orderSummaryView)
            isOrderSummaryOpen = false
        }
    }

    //Use the clicked card for payment and return to the order summary.
    override fun onChangeCardItemClicked(index: Int) {
        //Set the users card that was clicked
        chosenCard = GlobalVars.myCards[index]
        orderSummaryView.setupDefaultCard(chosenCard)

        //Close the view
        backToOrderSummaryView(orderSummaryView.orderSumCardTable)
    }

    private fun changeCardBtnClicked() {
        //Refresh the adapter with the details of the cards
        (orderSummaryView.orderSumCardTable.adapter as ChangeCardAdapter).updateItems(cardBrand = GlobalVars.myCards.map { it.brand }, cardType = GlobalVars.myCards.map { it.type }, cardNumber = GlobalVars.myCards.map { it.last4String }, cardExpMonth = GlobalVars.myCards.map { it.endMonth }, cardExpYear = GlobalVars.myCards.map { it.endYear })
        // The list's height is only known after layout, so the slide starts from a one-time layout
        // listener.
        orderSummaryView.orderSumCardTable.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                orderSummaryView.orderSumCardTable.viewTreeObserver.removeOnGlobalLayoutListener(this)
                changeCardBlurHeight = orderSummaryView.orderSumCardTable.measuredHeight.toFloat()
                // Slide the blur cover and the card table up
                val animator = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", -changeCardBlurHeight)
                val cardTableAnimator = ObjectAnimator.ofFloat(orderSummaryView.orderSumCardTable, "translationY", -changeCardBlurHeight)
                val set = AnimatorSet()
                set.playTogether(animator, cardTableAnimator)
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

    private fun orderBuyBtnClicked() {
        val context = context!!
        // With notifications off, a popup explains this; its right button continues to the card
        // check anyway and its left button cancels.
        val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        // custom built dialog to notify user to enable push notifications
        if (notificationsEnabled) {
            checkCardExpiration()
        } else {
            // notification is disabled
            twoButtonPopUp.popupTitle.text = getString(R.string.notification_disabled_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.notification_disabled_message)
            twoButtonPopUp.rightButton.text = getString(R.string.notification_disabled_right_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.notification_disabled_left_btn)

            twoButtonNotification(::checkCardExpiration, ::doNothing)
        }
    }

    //Check Card Expiration
    private fun checkCardExpiration() {
        // Only an active value of "expired" blocks payment. The message depends on whether another
        // card is "active" or "expiring soon", which counts only when more than one card exists.
        if (chosenCard.active == "expired") {
            val cards = GlobalVars.myCards
            // user has another card to use that isn't expired
            val multipleCards = if (cards.size > 1) {
                (cards.map { it.active }.contains("active") || cards.map { it.active }
                    .contains("expiring soon"))
            } else false
            if (multipleCards) {
                // you have another card that isn't expired
                oneButtonPopUp.popUpTitle.text = getString(R.string.card_expired_current_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.card_expired_current_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.card_expired_current_btn)
            } else {
                oneButtonPopUp.popUpTitle.text = getString(R.string.card_expired_all_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.card_expired_all_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.card_expired_all_btn)
            }
            oneButtonPopUp.popUpButton.setOnClickListener {
                closeView(oneButtonPopUp)
            }
            orderSummaryBlurCover.setOnClickListener {
                closeView(oneButtonPopUp)
            }
            openOneButtonPopup()
        } else {
            val buyBtn = orderSummaryView.orderSumButtonContainer
            // The buy button is dimmed and progress shown until onActivityResult or
            // orderBuyCompleted restores them.
            buyBtn.alpha = 0.7F // show progress for user
            progressView.visibility = View.VISIBLE
            initiatePaymentIntent()
        }
    }

    //Initiate Payments
    internal fun initiatePaymentIntent() { // get net status
        val context = context!!
        val networkCheck = networkFunctions.checkConnectivity(context)

        if (networkCheck) {
            // network is available
            val uiCustomization =
                PaymentAuthConfig.Stripe3ds2UiCustomization.Builder().build()

            val stripe3ds2Config =
                PaymentAuthConfig.Stripe3ds2Config.Builder().setTimeout(5)
                    .setUiCustomization(uiCustomization).build()

            PaymentAuthConfig.init(
                PaymentAuthConfig.Builder().set3ds2Config(stripe3ds2Config).build()
            )

            PaymentConfiguration.init(
                this.context!!,
                GlobalVars.publishableKey
            )

            val publishableKey =
                PaymentConfiguration.getInstance(this.context!!).publishableKey
            stpAPIClient = Stripe(this.context!!, publishableKey)

            scope.launch(provider.io) {
                initiatePaymentIntentFlow()
            }
        } else if (!networkCheck) {
            // network not present

            twoButtonPopUp.popupTitle.text = getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_network_btn_left)

            twoButtonNotification(::initiatePaymentIntent, ::doNothing)
        }
    }

    internal fun retrievePaymentIntent() {
        // Runs retrievePaymentIntentCoroutine on the IO dispatcher with this fragment.
        scope.launch(provider.io) {
            retrievePaymentIntentCoroutine(this@RestaurantFragment)
        }
    }

    /**
     * Hands the activity result to the Stripe client. RequiresCapture means the payment is
     * authorized but not yet captured, and only then is the order created. RequiresPaymentMethod
     * maps known error codes to specific messages and cancels the intent, RequiresAction starts
     * the 3DS challenge with clientSecret, and every other status or an error cancels with a
     * generic message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        stpAPIClient.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {
                orderSummaryView.orderSumButtonContainer.alpha = 1.0f
                val paymentIntent = result.intent
                // The id is stored before branching, so cancelPaymentIntentAction and createOrder
                // both use this intent.
                paymentIntentId = paymentIntent.id!!
                when (paymentIntent.status) {
                    // Payment succeeded
                    StripeIntent.Status.RequiresCapture -> {
                        createOrder()
                    }
                    //The payment was canceled or failed. Therefore, the order won't be create
                    StripeIntent.Status.RequiresPaymentMethod -> {
                        // Authentication failure, a declined card or insufficient funds, and an
                        // expired card each get their own text; any other code gets the generic
                        // failure text.
                        when (paymentIntent.lastPaymentError?.code) {
                            "payment_intent_authentication_failure" -> {
                                cancelPayment(
                                    getString(R.string.authentication_failed_title),
                                    getString(R.string.authentication_failed_message),
                                    paymentIntent.lastPaymentError?.code
                                )
                            }
                            "card_declined", "insufficient_funds" -> {
                                cancelPayment(
                                    getString(R.string.payment_denied_title),
                                    getString(R.string.payment_denied_message),
                                    paymentIntent.lastPaymentError?.code
                                )
                            }
                            "expired_card" -> {
                                cancelPayment(
                                    getString(R.string.card_expired_current_title),
                                    getString(R.string.card_expired_current_message),
                                    paymentIntent.lastPaymentError?.code
                                )
                            }
                            else -> {
                                cancelPayment(
                                    getString(R.string.payment_failed_title),
                                    getString(R.string.payment_failed_message),
                                    paymentIntent.lastPaymentError?.code
                                )
                            }
                        }
                    }
                    // make 3DS challenge
                    StripeIntent.Status.RequiresAction -> {
                        //init the 3DS challenge
                        stpAPIClient.handleNextActionForPayment(this@RestaurantFragment, clientSecret)
                    }
                    else -> {
                        cancelPayment(
                            getString(R.string.payment_failed_title),
                            getString(R.string.payment_failed_message),
                            paymentIntent.lastPaymentError?.code
                        )
                    }
                }
            }

            override fun onError(e: Exception) {
                orderSummaryView.orderSumButtonContainer.alpha = 1.0f
                println("Confirm payment intent failed - OnError")
                println(e.toString())
                println(e.localizedMessage)
                println(e.message)
                println(e.cause)
                println(e.suppressed)
                //Cancel payment in stripe and notify the user
                cancelPayment(
                    getString(R.string.payment_failed_title),
                    getString(R.string.payment_failed_message),
                    e.message
                )
            }
        })
    }

    /**
     * Calls the cancelPaymentIntentAction function, the notifyTheUser function and logs the error
     */
    private fun cancelPayment(notificationTitle: String, notificationMessage: String, stripeErrorCodeString: String?) {
        cancelPaymentIntentAction()
        paymentFailureNotification(notificationTitle, notificationMessage)
        networkFunctions.logStpError("Confirm payment intent failed: $stripeErrorCodeString, customer: ${GlobalVars.loggedInUser}")
    }

    /**
     * This function is in charge of cancel a payment intent
     */
    private fun cancelPaymentIntentAction() {
        scope.launch(provider.io) {
            // The cancel call runs on IO and its result is handled back on the main dispatcher.
            val result = cancelPaymentIntent(paymentIntentId)

            withContext(provider.main) {
                // The user has already been notified by cancelPayment, so a failed cancel is only
                // logged.
                RestaurantFragmentCancelPaymentIntentActionCheck(Ref.ObjectRef<Result<*>>().apply { element = result })()
            }
        }
    }

    /**
     * Notify the user about a problem during the payment process
     */
    private fun paymentFailureNotification(notificationTitle: String, notificationMessage: String) {
        // The notification is posted to the UI thread through the activity; with no activity
        // attached, nothing is shown.
        activity?.runOnUiThread(PaymentFailureNotificationRunnable(this, notificationTitle, notificationMessage))
    }

    /**
     * Gives each row with options a random 10-character key from letters and digits and copies it
     * onto that row's options, so the flattened option lists can be matched to their item.
     * Per-item totals are count × (price + option prices), e.g. 2 × (4500 + 500) = 10000. The
     * flags become 0 or 1, and the presenter call runs on IO with the result coming back in
     * createOrderResult.
     */
    private fun createOrder(){
        val charPool : List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        // Items with options get a random key that links them to their options
        for (i in GlobalVars.newOrderDense.indices) {
            if (GlobalVars.newOrderDense[i].hasOptions == 1) {
                val contentKey = List(10) { charPool.random() }.joinToString("")
                GlobalVars.newOrderDense[i].contentKeys = contentKey
                for (j in GlobalVars.newOrderDense[i].options.indices) {
                    GlobalVars.newOrderDense[i].options[j].contentKey = contentKey
                }
            }
        }

        val listOfTotalPricesOfItems = mutableListOf<Int>()
        val listOfTotalPricesOfItemsExVat = mutableListOf<Int>()
        for (i in GlobalVars.newOrderDense.indices){
            var totalCurrentItemPrice = GlobalVars.newOrderDense[i].quants*GlobalVars.newOrderDense[i].prices
            var totalCurrentItemPriceExVat = GlobalVars.newOrderDense[i].quants*GlobalVars.newOrderDense[i].pricesExVat
            if (GlobalVars.newOrderDense[i].hasOptions==1){
                for (k in GlobalVars.newOrderDense[i].options.indices){
                    totalCurrentItemPrice += GlobalVars.newOrderDense[i].quants * GlobalVars.newOrderDense[i].options[k].price
                    totalCurrentItemPriceExVat += GlobalVars.newOrderDense[i].quants * GlobalVars.newOrderDense[i].options[k].priceExVat
                }
            }
            listOfTotalPricesOfItems.add(totalCurrentItemPrice)
            listOfTotalPricesOfItemsExVat.add(totalCurrentItemPriceExVat)
        }
        val isPreOrderInt : Int = if(isPreOrder) 1 else 0
        val isTakeawayInt : Int = if(isTakeaway) 1 else 0
        val isTableServiceInt : Int = if(isTableService) 1 else 0
        scope.launch (provider.io){
            // The item lists follow newOrderDense order; the option lists are flattened in the
            // same order, and each option's content key links it to its item.
            presenter.createOrder(
                restaurantId = GlobalVars.selectedRestaurant,
                address = selectedAddress,
                itemIds = ArrayList(GlobalVars.newOrderDense.map { it.ids }),
                itemNames = ArrayList(GlobalVars.newOrderDense.map { it.items }),
                itemQuants = ArrayList(GlobalVars.newOrderDense.map {it.quants  }),
                itemPrices = ArrayList(listOfTotalPricesOfItems),
                itemPricesExVat = ArrayList(listOfTotalPricesOfItemsExVat),
                itemComments = ArrayList(GlobalVars.newOrderDense.map { it.comments }),
                itemOptionContentKeys = ArrayList(GlobalVars.newOrderDense.map { it.contentKeys   }),
                itemHasOpt = ArrayList(GlobalVars.newOrderDense.map { it.hasOptions }),
                totalPrice = totalOrderPrice,
                totalPriceExVat = totalOrderPriceExVat,
                totalFee =  orderFee,
                totalNumOfItems = totalOrderQuant,
                currency =  GlobalVars.selectedCurrency,
                paymentRef = paymentIntentId,
                station = selectedStation.stationName,
                preOrder = isPreOrderInt,
                takeAway = isTakeawayInt,
                tableService = isTableServiceInt,
                tableNumber = selectedTableNumber,
                optionNames = ArrayList(GlobalVars.newOrderDense.flatMap { it.options.map { option -> option.name } }),
                optionPrices = ArrayList(GlobalVars.newOrderDense.flatMap { it.options.map { option -> option.price } }),
                optionPricesExVat = ArrayList(GlobalVars.newOrderDense.flatMap{it.options.map { option -> option.priceExVat }}),
                optionContentKeys =  ArrayList(GlobalVars.newOrderDense.flatMap{it.options.map { option -> option.contentKey }})
            )
        }
    }

    /**
     * Success clears the basket, shows the confirmation and refreshes the user's orders, which
     * calls listener.orderPlaced in onOrdersReady. Failure cancels the payment intent and offers a
     * retry that starts a new payment from initiatePaymentIntent.
     */
    override fun createOrderResult(success: Boolean) {
        if (success){
            orderBuyCompleted()
            networkFunctions.getMyOrders(this)
        }else{
            cancelPaymentIntentAction()
            twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
            twoButtonNotification(::initiatePaymentIntent, ::doNothing)
        }
    }

    override fun onOrdersReady(success: Boolean) {
        if(success){
            listener.orderPlaced()
        }
    }

    private fun orderBuyCompleted(){
        // Restores the buy button and hides progress, empties the basket and its totals and drops
        // the basket button back down before the confirmation shows.
        orderSummaryView.orderSumButtonContainer.alpha = 1f
        progressView.visibility = View.GONE
        GlobalVars.newOrder = arrayListOf()
        GlobalVars.newOrderDense = arrayListOf()
        GlobalVars.myMenuOptions = mutableListOf()
        totalOrderPrice = 0
        totalOrderPriceExVat = 0
        totalOrderQuant = 0
        orderBasketButton.translationY = 0f
        openOrderNotification()
    }

    private fun openOrderNotification() {
        // This function sets up and animates the order notification.
        notificationIsUp = true
        // setUpHeights returns the confirmation's height, which the delayed runnable uses to slide
        // it in.
        val orderNotificationHeight = orderNotification.setUpHeights()
        val summaryViewAnimator = ObjectAnimator.ofFloat(orderSummaryView, "translationY", 0f)
        val blurCoverAnimator = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", 0f)
        val animatorSet = AnimatorSet()

        animatorSet.playTogether(summaryViewAnimator, blurCoverAnimator)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.start()
        // Show the notification once the order summary has moved back down.
        Handler().postDelayed(RestaurantFragmentOpenOrderNotificationRunnable(this, orderNotificationHeight), 300)

        // The blur cover is given its own listener just below, so either the button or a tap
        // outside dismisses the confirmation.
        orderNotification.popUpButton.setOnClickListener(RestaurantFragmentOpenOrderNotificationClickListener(this))
        // A tap on the blur cover closes the notification as well.
        orderSummaryBlurCover.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                closeView(orderNotification)
            }
        })
    }

    /**
     * Lets the host activity dismiss the order confirmation.
     */
    fun closeNotificationFromMain(){
        closeView(orderNotification)
    }

    /**
     * Views rest at translationY 0 out of sight and appear when moved up by their height. The blur
     * cover moves up with the view, fades to 0.7, takes clicks so the menu below gets none, and
     * closes that view when tapped.
     */
    private fun openView(newFrontView: View, height: Int) {
        orderSummaryBlurCover.isClickable = true
        orderSummaryBlurCover.isFocusable = true
        val translationY = -height.toFloat()
        val frontPopupViewAnimator = ObjectAnimator.ofFloat(newFrontView, "translationY", translationY)
        val blurCoverAnimator = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", translationY)
        val alphaAnim = ValueAnimator.ofFloat(0f, 0.7f)
        alphaAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val alpha = animation.animatedValue as Float
                orderSummaryBlurCover.alpha = alpha
            }
        })
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(frontPopupViewAnimator, blurCoverAnimator, alphaAnim)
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
     * Moves the view and the blur cover back to 0, fades the cover out and stops it taking clicks.
     * notificationIsUp is cleared whichever view closes. Closing the date picker while the
     * pre-order list is still expanded brings back that list's blur cover.
     */
    internal fun closeView(currentFrontView: View) {
        notificationIsUp = false
        val frontViewAnimator = ObjectAnimator.ofFloat(currentFrontView, "translationY", 0f)
        val blurCoverAnimator = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", 0f)
        val alphaAnim = ValueAnimator.ofFloat(0.7f, 0f)
        alphaAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val alpha = animation.animatedValue as Float
                orderSummaryBlurCover.alpha = alpha
            }
        })
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(frontViewAnimator, alphaAnim, blurCoverAnimator)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.start()
        orderSummaryBlurCover.isClickable = false
        orderSummaryBlurCover.isFocusable = false
        if (currentFrontView == preOrderDateTimeView && preOrderExpanded)
            preOrderBlurCover.visibility = View.VISIBLE
    }

    /**
     * Slides a view opened on top of the summary back down, returns the blur cover to the
     * summary's offset, and has a tap on the cover close the summary.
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
            // Indexes subtypes by type position and items by subtype position, so these lists must
            // line up one to one.
            GlobalVars.myMenu.subtypes[currentTypeIndex].subtype
                    .indices.forEach { currentCategoryIndex ->
                        GlobalVars.myMenu.subtypes[currentTypeIndex]
                                .subtypeExpanded[currentCategoryIndex] = false
                        GlobalVars.myMenu.subtypes[currentTypeIndex]
                                .items[currentCategoryIndex].quantity
                                .indices.forEach { currentItemIndex ->
                                    GlobalVars.myMenu.subtypes[currentTypeIndex]
                                            .items[currentCategoryIndex]
                                            .quantity[currentItemIndex] = 0
                                    GlobalVars.myMenu.subtypes[currentTypeIndex]
                                            .items[currentCategoryIndex]
                                            .itemCommentExpanded[currentItemIndex] = false
                                    GlobalVars.myMenu.subtypes[currentTypeIndex]
                                            .items[currentCategoryIndex]
                                            .itemComment[currentItemIndex] =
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
        // The host has to implement IRestaurantFragmentListener; any other context throws here.
        if (context is IRestaurantFragmentListener) {
            listener = context
        } else {
            throw ClassCastException(context.toString()
                    + " must implement")
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming or unhiding this fragment marks it as the current screen again.
        GlobalVars.currentFragTag = "RESTAURANT_FRAG_TAG"
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            GlobalVars.currentFragTag = "RESTAURANT_FRAG_TAG"
        } else {
            // Hiding the fragment while the order confirmation is up closes it first.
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
        // The two buttons get the passed actions; retry flows pass the failed call on the right
        // and doNothing on the left.
        twoButtonPopUp.rightButton.setOnClickListener(RightButtonClickListener(this, rightButtonClick))
        twoButtonPopUp.leftButton.setOnClickListener(LeftButtonClickListener(this, leftButtonClick))
        val popupViewHeight = twoButtonPopUp.setUpHeights()
        // This popup slides up by its own height and does not move or fade the blur cover.
        val popupAnimator = ObjectAnimator.ofFloat(
                twoButtonPopUp, "translationY", -popupViewHeight.toFloat())
        popupAnimator.interpolator = DecelerateInterpolator()
        popupAnimator.duration = 250
        popupAnimator.start()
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
        // With the progress overlay showing, only its spinner is hidden and the overlay stays up
        // behind the popup.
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
        animatorSet.playTogether(popupAnimator, alphaAnim, summaryBlurCoverAnimator)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250
        animatorSet.start()
    }

    /**
     * orderPlaced is called after a successful order once the orders list has reloaded;
     * switchRestaurantToOrders is not called from this class.
     */
    interface IRestaurantFragmentListener {
        fun orderPlaced()
        fun switchRestaurantToOrders()
    }

}
