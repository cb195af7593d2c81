package com.tortevik.skip.android.fragments.restaurant

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.domain.CancelPaymentIntentUseCase
import com.tortevik.skip.android.domain.InitPaymentIntentUseCase
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.CustomCardModel
import com.tortevik.skip.android.model.StationsInfoModel
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate
import com.tortevik.skip.data.CoroutinesDispatcherProvider
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * Implements the adapter, view and SkipAPI listener interfaces, so this fragment is the single
 * callback target for all of them.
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

    private var changeCardBlurHeight: Float = 0f
    private lateinit var menuTable: RecyclerView
    private lateinit var listener: IRestaurantFragmentListener
    private lateinit var presenter: RestaurantContract.IPresenter
    private lateinit var restView: View
    private lateinit var orderSummaryView: OrderSummaryView
    private lateinit var orderSummaryBlurCover: RelativeLayout
    private lateinit var serveContainer: RelativeLayout
    private lateinit var stationContainer: RelativeLayout
    private lateinit var progressView: RelativeLayout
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
     * Stations and serve sections start expanded and pre-order collapsed; these flags track which
     * state each section is in.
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
    private lateinit var progressBar: ProgressBar
    private lateinit var stationStatus: TextView
    private lateinit var stationArrow: ImageView
    private lateinit var stationTable: RecyclerView
    private lateinit var stationText: TextView
    private lateinit var preOrderBlurCover: RelativeLayout
    private lateinit var preOrderDateTime: TextView
    private lateinit var preOrderDateTimeView: PreOrderDateTimeView
    private val layoutFunctions = LayoutFunctions()
    /**
     * Each fragment instance creates its own SkipAPI.
     */
    val networkFunctions = SkipAPI()

    private var itemPriceExVatTmp = 0
    private var hasOptionTmp = 0
    /**
     * Must be assigned before it is read; until then any access throws.
     */
    private lateinit var chosenCard: CustomCardModel
    private lateinit var oneButtonPopUp: OneButtonPopUp
    private lateinit var twoButtonPopUp: TwoButtonPopUp
    private var buttonsExpanded = true
    private lateinit var expandButtonsBtn: View

    private var totalOrderQuant = 0
    var totalOrderPriceExVat = 0
    private var initStations = false
    private var isTableService = false
    private var selectedAddress = ""
    private var isEatHere = false
    private var isTakeaway = false

    private var isSelfServiceEnabled = true
    private var isTableServiceEnabled = false
    private var isTakeAwayEnabled = false
    private var isPreOrderEnabled = false
    private var notificationIsUp = false
    private var isOrderBasketBtnUp = false
    private var isOrderSummaryOpen = false
    private var orderSummaryTranslationY = 0
    private var itemNameTmp = ""
    /**
     * Starts at -1, a value distinct from any non-negative table number.
     */
    private var selectedTableNumber = -1
    /**
     * SupervisorJob lets one child coroutine fail without cancelling its siblings or the scope.
     * Cancelling this job cancels everything launched in scope.
     */
    private val job: CompletableJob = SupervisorJob()
    val provider: CoroutinesDispatcherProvider = Injection.provideCoroutinesDispatcherProvider()
    /**
     * Coroutines in this scope start on the main dispatcher from the provider, so they may touch
     * views directly. Blocking work must switch dispatchers.
     */
    val scope: CoroutineScope = CoroutineScope(provider.main + job)
    private var initPaymentIntent: InitPaymentIntentUseCase = Injection.provideInitPaymentIntentUseCase()
    private var cancelPaymentIntent: CancelPaymentIntentUseCase = Injection.provideCancelPaymentIntentUseCase()
    private var itemPriceTmp = 0
    var orderFee = 0
    var totalOrderPrice = 0
    private var stepperValTmp = 0
    private var itemIdTmp = 0
    private var indexOfItem = 0
    /**
     * Starts empty, so code reading it must handle a restaurant with no stations.
     */
    private var restaurantStations: List<StationsInfoModel> = emptyList()
    /**
     * Placeholder with empty and zero fields, so selectedStation can be read before a station is
     * chosen without a null check.
     */
    private var selectedStation = StationsInfoModel("", 0, 0, 0, 0, 0)
    private var itemCommentTmp = ""
    private var isPreOrder = false
    private var tableNumberViewHeight = 0
    private lateinit var totalNumOfItems: TextView
    private lateinit var orderBasketBtnCnt: TextView
    private lateinit var orderBasketButton: RelativeLayout
    private lateinit var orderBasketBtnImg: ImageView
    private lateinit var orderNotification: OneButtonPopUp
    var clientSecret: String = ""
    /**
     * Like every lateinit field here, reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var confPayIntParams: ConfirmPaymentIntentParams
    private lateinit var stpAPIClient: Stripe
    var paymentIntentId = ""
    private var preOrderDateTimeViewHeight = 0

    /**
     * Notifications sent outward through listener; listener is lateinit and must be assigned
     * before either is called.
     */
    interface IRestaurantFragmentListener {
        fun orderPlaced()
        fun switchRestaurantToOrders()
    }

}
