package com.tortevik.skip.android.fragments.restaurant

import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.StationsInfoModel
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate
import com.tortevik.skip.data.CoroutinesDispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RestaurantFragment :
    Fragment(),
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
    TableNumberView.ITableNumberClickListener
{
    interface IRestaurantFragmentListener{
        fun switchRestaurantToOrders()
        fun orderPlaced()
    }
    internal lateinit var listener: IRestaurantFragmentListener
    private lateinit var presenter: RestaurantContract.IPresenter

    private var isPreOrder = false
    private var isTakeaway = false
    private var isTableService = false

    private val networkFunctions = SkipAPI()

    internal val provider: CoroutinesDispatcherProvider = Injection.provideCoroutinesDispatcherProvider()
    internal val scope = CoroutineScope(provider.main + job)

    private lateinit var progressView : RelativeLayout

    private lateinit var orderBasketButton : RelativeLayout

    internal lateinit var twoButtonPopUp: TwoButtonPopUp

    private var totalOrderPrice = 0
    private var totalOrderPriceExVat = 0
    private var totalOrderQuant = 0
    internal var orderFee = 0

    internal var paymentIntentId = ""
    private var selectedStation = StationsInfoModel("", 0, 0, 0, 0, 0)
    private var selectedAddress = ""
    private var selectedTableNumber = -1

    private lateinit var orderSummaryView: OrderSummaryView
    
    private fun createOrder(){
        val charPool : List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        // Items with options get a random key that links them to their options
        for (i in GlobalVars.newOrderDense.indices) {
            if (GlobalVars.newOrderDense[i].hasOptions == 1) {
                // Each item with options gets a 10-character key drawn from the 62 letters and
                // digits, and every option of that item gets the same key. This pairs the
                // flattened option lists sent below with their item. Items without options keep
                // whatever contentKeys they already had.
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
            // The line total multiplies the unit price and each option price by the quantity. For
            // example, 2 × 500 plus one option at 2 × 100 gives 1200.
            var totalCurrentItemPrice = GlobalVars.newOrderDense[i].quants*GlobalVars.newOrderDense[i].prices
            var totalCurrentItemPriceExVat = GlobalVars.newOrderDense[i].quants*GlobalVars.newOrderDense[i].pricesExVat
            // Options are only added when hasOptions is 1, the same rule that decides which items
            // get a content key.
            if (GlobalVars.newOrderDense[i].hasOptions==1){
                for (k in GlobalVars.newOrderDense[i].options.indices){
                    totalCurrentItemPrice += GlobalVars.newOrderDense[i].quants * GlobalVars.newOrderDense[i].options[k].price
                    totalCurrentItemPriceExVat += GlobalVars.newOrderDense[i].quants * GlobalVars.newOrderDense[i].options[k].priceExVat
                }
            }
            listOfTotalPricesOfItems.add(totalCurrentItemPrice)
            listOfTotalPricesOfItemsExVat.add(totalCurrentItemPriceExVat)
        }
        // The flags are sent as 0 or 1 integers.
        val isPreOrderInt : Int = if(isPreOrder) 1 else 0
        val isTakeawayInt : Int = if(isTakeaway) 1 else 0
        val isTableServiceInt : Int = if(isTableService) 1 else 0
        // The request runs on the IO dispatcher. The per-item lists are built from newOrderDense
        // in one order, so they stay index-aligned. The option lists are flattened across items
        // and are matched back only through optionContentKeys.
        scope.launch (provider.io){
            presenter.createOrder(
                currentStore = GlobalVars.selectedRestaurant,
                address = selectedAddress,
                menuItemIDS = GlobalVars.newOrderDense.map { it.ids },
                itemNames = GlobalVars.newOrderDense.map { it.items },
                quantitiesOrder = GlobalVars.newOrderDense.map {it.quants  },
                quantitiesPrices = listOfTotalPricesOfItems,
                quantitiesPricesExVat = listOfTotalPricesOfItemsExVat,
                comments = GlobalVars.newOrderDense.map { it.comments },
                menuItemOptionIDS = GlobalVars.newOrderDense.map { it.contentKeys   },
                itemHasOptions = GlobalVars.newOrderDense.map { it.hasOptions },
                totalOrderPrice = totalOrderPrice,
                totalOrderPriceExVat = totalOrderPriceExVat,
                orderFee =  orderFee,
                totalOrderQuant = totalOrderQuant,
                currency =  GlobalVars.selectedCurrency,
                paymentIntentID = paymentIntentId,
                discountCode = selectedStation.stationName,
                isPreOrder = isPreOrderInt,
                isTakeaway = isTakeawayInt,
                isTableService = isTableServiceInt,
                tableNumber = selectedTableNumber,
                optionNames = GlobalVars.newOrderDense.flatMap { it.options.map { option -> option.name } },
                optionPrices = GlobalVars.newOrderDense.flatMap { it.options.map { option -> option.price } },
                optionPricesExVat = GlobalVars.newOrderDense.flatMap{it.options.map { option -> option.priceExVat }},
                optionContentKeys =  GlobalVars.newOrderDense.flatMap{it.options.map { option -> option.contentKey }}
            )
        }
    }
    // On success the basket is cleared before the orders are fetched again. On failure the payment
    // intent is cancelled and the popup offers two choices: start a new payment intent, or do
    // nothing.
    override fun createOrderResult(success: Boolean) {
        if (success){
            orderBuyCompleted()
            // This fragment is passed as the listener, so the reply goes to onOrdersReady.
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

    // A failed reload is ignored, so orderPlaced is only reported after a successful fetch.
    override fun onOrdersReady(success: Boolean) {
        if(success){
            listener.orderPlaced()
        }
    }

    // The global basket and the running totals are reset together, so the next order starts empty.
    // The summary button's alpha and the basket button's offset are also put back.
    private fun orderBuyCompleted(){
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
}
