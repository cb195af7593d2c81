package com.tortevik.skip.android.fragments.restaurant

import android.content.Intent
import android.net.Uri
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.MenuModelStation
import com.tortevik.skip.android.model.StationsInfoModel
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.android.recyclerview.AdapterDelegateManager
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate

/**
 * This fragment is the callback target for all of its adapters and sub-views, which is why it
 * implements so many listener interfaces.
 */
class RestaurantFragment : Fragment(),
    RestaurantContract.IView,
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
    TableNumberView.ITableNumberClickListener {

    // fragment variables
    private lateinit var restView: View
    private lateinit var topView: View
    private lateinit var menuTable: RecyclerView

    private lateinit var totalNumOfItems: TextView
    private lateinit var orderBasketButton: RelativeLayout
    private lateinit var orderBasketBtnImg: ImageView
    private lateinit var orderBasketBtnCnt: TextView
    private lateinit var restInfoView: RestaurantInfoView

    private lateinit var orderOptionsView: OrderOptionsView
    private lateinit var tableNumberView: TableNumberView
    /**
     * Holds the height returned by setViewHeight, which is also used as the off-screen offset for
     * the table number view.
     */
    private var tableNumberViewHeight = 0

    private lateinit var orderSummaryView: OrderSummaryView
    internal lateinit var orderSummaryBlurCover: RelativeLayout
    internal lateinit var orderNotification: OneButtonPopUp
    internal lateinit var oneButtonPopUp: OneButtonPopUp
    internal lateinit var twoButtonPopUp: TwoButtonPopUp

    internal lateinit var progressView: RelativeLayout
    internal lateinit var progressBar: ProgressBar

    private var selectedAddress = ""
    internal var totalOrderPrice = 0
    internal var totalOrderPriceExVat = 0
    private var totalOrderQuant = 0

    private var isPreOrderEnabled = false
    private var isTakeAwayEnabled = false
    private var isSelfServiceEnabled = true
    private var isTableServiceEnabled = false

    private lateinit var preOrderTable: RecyclerView
    private lateinit var preOrderBlurCover: RelativeLayout
    private lateinit var preOrderContainer: RelativeLayout
    private lateinit var preOrderBtn: RelativeLayout
    private lateinit var preOrderText: TextView
    private lateinit var preOrderDateTime: TextView
    private lateinit var preOrderArrow: ImageView

    private var preOrderDateTimeViewHeight = 0
    private lateinit var preOrderDateTimeView: PreOrderDateTimeView

    private var preOrderExpanded = false

    private lateinit var serveTable: RecyclerView
    private lateinit var removeItemTable: RecyclerView
    private lateinit var serveBlurCover: RelativeLayout
    private lateinit var serveContainer: RelativeLayout
    private lateinit var serveBtn: RelativeLayout
    private lateinit var serveText: TextView
    private lateinit var serveArrow: ImageView

    private val layoutFunctions = LayoutFunctions()

    private lateinit var stationContainer: RelativeLayout
    private lateinit var stationBtn: RelativeLayout
    private lateinit var stationText: TextView
    private lateinit var stationStatus: TextView
    private lateinit var stationArrow: ImageView
    private lateinit var stationTable: RecyclerView
    private lateinit var stationBlurCover: RelativeLayout
    private var restaurantStations = listOf<StationsInfoModel>()
    /**
     * Placeholder station used until a station is chosen.
     */
    private var selectedStation = StationsInfoModel("", 0, 0, 0, 0, 0)
    private var initStations = false
    private var buttonsExpanded = true

    private lateinit var expandButtonsBtn: View

    // Finds and sizes the screen's views, wires their adapters and listeners,
    // and reads the selected restaurant's ordering options.
    private fun setupViews() {
        // Menu and basket state live in GlobalVars, so they are reset on every setup; otherwise
        // items from a previously opened restaurant would carry over into this one.
        GlobalVars.myMenu = MenuModelStation(ArrayList(), ArrayList(), ArrayList(), ArrayList())
        // The pending order is kept in two global lists, and both are cleared together.
        GlobalVars.newOrder = ArrayList()
        GlobalVars.newOrderDense = ArrayList()
        GlobalVars.myMenuOptions = ArrayList()

        // Top view
        val restLayoutParams: ViewGroup.MarginLayoutParams = restView.layoutParams as ViewGroup.MarginLayoutParams
        // The bottom margin equals the bottom navigation bar's height, so the bottom of this
        // screen is not drawn under the bar.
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

        val orderBasketButtonLayoutParams = orderBasketButton.layoutParams
        // This overrides the 72 set just above; the basket button ends up exactly as tall as the
        // bottom navigation bar.
        orderBasketButtonLayoutParams.height = GlobalVars.bottomNavViewHeight
        orderBasketButton.layoutParams = orderBasketButtonLayoutParams

        orderBasketButton.setOnClickListener {
            orderSummaryPressed()
        }

        orderBasketBtnImg = restView.findViewById(R.id.basket_image)
        layoutFunctions.setViewDimens(restView.context, orderBasketBtnImg, 31, 30)

        // This finds the same view id as totalNumOfItems, so both fields hold the same badge view.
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
        // context!! throws if the fragment is not attached, so setupViews may only run while it is
        // attached.
        layoutFunctions.setBackgroundColor(context!!, menuTable, GlobalVars.selectedColorPalette)

        // Any touch-down, scroll or fling on the menu list collapses the expanded option buttons.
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
        // The super methods of SimpleOnGestureListener return false, so the detector does not
        // consume the event and the RecyclerView still scrolls normally.
        menuTable.setOnTouchListener { _, event -> detector.onTouchEvent(event) }

        restInfoView = restView.findViewById(R.id.rest_info_view)
        restInfoView.restInfoOkBtn.setOnClickListener {
            closeRestInfoView()
        }

        orderSummaryView = restView.findViewById(R.id.order_summary_view)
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
        orderSummaryView.purchaseAgreementBtn.setOnClickListener {
            var linkUrl = ""
            // The loop does not stop at the first match, so if several entries are described as
            // "purchaseAgreement", the last one is opened.
            for (i in 0 until GlobalVars.myUrlLinks.size) {
                if (GlobalVars.myUrlLinks[i].linkDescription == "purchaseAgreement") {
                    linkUrl = GlobalVars.myUrlLinks[i].linkUrl
                }
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(linkUrl)
            startActivity(intent)
        }
        orderSummaryBlurCover = restView.findViewById(R.id.order_summary_blur_cover)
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
        // Starts hidden.
        preOrderContainer.visibility = View.GONE

        preOrderText = restView.findViewById(R.id.pre_order_text)
        layoutFunctions.setViewHeight(preOrderText, 50)
        layoutFunctions.setMargins(restView.context, preOrderText, 12, 0, 12, 0)

        preOrderDateTime = restView.findViewById(R.id.pre_order_datetime)
        layoutFunctions.setViewHeight(preOrderDateTime, 20)
        layoutFunctions.setMargins(restView.context, preOrderDateTime, 12, 0, 12, 0)
        // Shifting the date line up by 8 keeps it next to the title once the button grows to 80 to
        // show both lines.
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
        // The blur covers and option containers start hidden and appear only when their selectors
        // are opened.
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
        // setViewHeight returns the height it applied, and the view is moved down by that amount.
        // This keeps the table number view off screen until it is slid into place.
        tableNumberViewHeight = layoutFunctions.setViewHeight(tableNumberView, 345)
        tableNumberView.translationY = tableNumberViewHeight.toFloat()
        tableNumberView.setListener(this)

        preOrderDateTimeView = restView.findViewById(R.id.pre_order_datetime_view)
        // Confirming a date and time shows it under the title, grows the button to 80 to fit that
        // second line, and collapses the pre-order list.
        preOrderDateTimeView.pickDateTimeBtn.setOnClickListener {

            val dateText = preOrderDateTimeView.dateViewer.text
            val timeText = preOrderDateTimeView.timeViewer.text

            preOrderDateTime.text = "$dateText $timeText"

            layoutFunctions.setViewHeight(preOrderBtn,80)
            preOrderDateTime.visibility = View.VISIBLE
            preOrderTable.visibility = View.GONE
            // The arrow returns to 0 rotation to match the collapsed list.
            preOrderArrow.animate().rotation(0F).setDuration(150).start()
            preOrderExpanded = false
            preOrderText.text = getString(R.string.pre_order_option_pre)

            closeView(preOrderDateTimeView)

            // initStations is set at the end of setupViews, so only the first confirmation after
            // setup loads the menu item types. It is cleared before the load so that later
            // confirmations call selectMenu instead.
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

        val modelCodeViewHolderManager = AdapterDelegateManager<Any>()
        modelCodeViewHolderManager.addDelegate(ServeRepoDelegate(this))
        serveTable.layoutManager = LinearLayoutManager(serveTable.context)
        serveTable.adapter = GeneralAdapter(modelCodeViewHolderManager)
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

        val stationViewHolderManager = AdapterDelegateManager<Any>()
        stationViewHolderManager.addDelegate(StationsRepoDelegate(this))
        stationTable.layoutManager = LinearLayoutManager(stationTable.context)
        stationTable.adapter = GeneralAdapter(stationViewHolderManager)
        stationTable.setHasFixedSize(true)

        stationBlurCover = restView.findViewById(R.id.select_station_blur_cover)
        stationBlurCover.visibility = View.GONE

        expandButtonsBtn = restView.findViewById(R.id.expand_buttons_btn)
        layoutFunctions.setViewHeight(expandButtonsBtn,100)
        expandButtonsBtn.visibility = View.GONE
        // This restores the collapsed buttons to their normal height and shows their arrows again.
        expandButtonsBtn.setOnClickListener {
            buttonsExpanded = true
            expandButtonsBtn.visibility = View.GONE
            layoutFunctions.setViewHeight(preOrderBtn, 60)
            layoutFunctions.setViewHeight(serveBtn, 60)

            stationText.text = selectedStation.stationName

            // The station is looked up by name, so selectedStation must carry the name of one of
            // restaurantStations. If none matches, indexOf returns -1 and the index on the next
            // line throws.
            val stationIdx = restaurantStations.indexOf(restaurantStations.find { it.stationName == selectedStation.stationName })
            // online == 1 means the station is online; any other value is treated as offline.
            val offline = restaurantStations[stationIdx].online != 1

            // An offline station needs the taller 80 button so the status line fits under the
            // name.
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

        // The restaurant is matched by name against GlobalVars.selectedRestaurant. It must be
        // present, because a missing match gives -1 and the indexing below throws.
        val skipPlace = GlobalVars.skipPlaces.find { it.name == GlobalVars.selectedRestaurant }
        val siteIdx = GlobalVars.skipPlaces.indexOf(skipPlace)

        selectedAddress = GlobalVars.skipPlaces[siteIdx].address
        // These flags come as integers, and only the value 1 enables an option. Each one,
        // including the self-service default of true, is always overwritten here.
        isPreOrderEnabled = GlobalVars.skipPlaces[siteIdx].canPreOrder == 1
        isTakeAwayEnabled = GlobalVars.skipPlaces[siteIdx].canTakeAway == 1
        isSelfServiceEnabled = GlobalVars.skipPlaces[siteIdx].canServeSelf == 1
        isTableServiceEnabled = GlobalVars.skipPlaces[siteIdx].canServeTable == 1
        restaurantStations = GlobalVars.skipPlaces[siteIdx].stations
        // This is set here so that the first date and time confirmation triggers the initial menu
        // load.
        initStations = true

        // This runs last, after the ordering flags, the address and the stations above have been
        // set.
        setupPreOrderContainer()
    }

}
