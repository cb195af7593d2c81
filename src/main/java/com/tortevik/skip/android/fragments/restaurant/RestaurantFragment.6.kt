package com.tortevik.skip.android.fragments.restaurant

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.StationsInfoModel
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.ServeRepoItem
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate
import java.text.SimpleDateFormat
import java.util.Calendar

class RestaurantFragment : Fragment(), RestaurantContract.IView, RestMenuAdapter.ITypeClickListener, RestMenuSubTypeAdapter.ISubtypeClickListener, RestMenuItemAdapter.IItemClickListener, OrderSummaryAdapter.IClickListener, ChangeCardAdapter.IChangeCardListener, SkipAPI.IMyOrdersListener, ServeRepoDelegate.IClickListener, StationsRepoDelegate.IClickListener, PreOrderAdapter.IPreOrderClickListener, SkipAPI.IGetStationsListener, OrderOptionsItemAdapter.IOptionsCheckBoxListener, RemoveItemAdapter.IRemoveItemListener, ItemCommentTableAdapter.IAddCommentListener, TableNumberView.ITableNumberClickListener {

    //FUNCTIONS
    private val layoutFunctions = LayoutFunctions()

    private var isTakeaway: Boolean = false
    private var isPreOrder: Boolean = false
    private var isEatHere = false
    private var isTableService = false
    private var initStations = false
    private var totalOrderQuant = 0
    var totalOrderPrice = 0
    var totalOrderPriceExVat = 0
    private var restaurantStations: List<StationsInfoModel> = listOf()
    private var selectedStation: StationsInfoModel = StationsInfoModel("", 0, 0, 0, 0, 0)
    private var stationExpanded = true
    private var serveExpanded = true
    private lateinit var stationText: TextView
    private lateinit var stationBlurCover: RelativeLayout
    private lateinit var stationContainer: RelativeLayout
    private lateinit var serveText: TextView
    private lateinit var serveBlurCover: RelativeLayout
    private lateinit var serveContainer: RelativeLayout
    private lateinit var serveArrow: ImageView
    private lateinit var serveTable: RecyclerView
    private lateinit var preOrderText: TextView
    private lateinit var preOrderBlurCover: RelativeLayout
    private lateinit var preOrderArrow: ImageView
    private lateinit var preOrderBtn: RelativeLayout
    private lateinit var preOrderDateTime: TextView
    private lateinit var preOrderTable: RecyclerView
    private lateinit var preOrderDateTimeView: PreOrderDateTimeView
    private var preOrderDateTimeViewHeight = 0
    private var preOrderExpanded = false
    private lateinit var orderBasketButton: RelativeLayout

    /**
     * -1 means no table number has been chosen.
     */
    private var selectedTableNumber: Int = -1

    override fun onPreOrderOptionClick(clickedOption: String) {
        preOrderBlurCover.visibility = View.GONE
        // Options are matched by their localized string. The labels passed in must come from these
        // same resources.
        if (clickedOption == getString(R.string.pre_order_option_direct)) {
            preOrderTable.visibility = View.GONE
            preOrderArrow.animate().rotation(0F).setDuration(150).start()
            preOrderExpanded = false
            // The basket is cleared only on a real change into eat-here mode. Picking the same
            // option again keeps the current order.
            if (!isEatHere) {
                // Leaving pre-order clears the chosen time, shrinks the button back to 60 and
                // closes the time picker.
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
            // After any handled option, exactly one of isEatHere, isTakeaway and isPreOrder is
            // true.
            isEatHere = false
            isTakeaway = true
            isPreOrder = false
            isTableService = false
            serveContainer.visibility = View.GONE
            serveBlurCover.visibility = View.GONE
            stationContainer.visibility = View.GONE
            stationBlurCover.visibility = View.GONE
            // Takeaway needs at least one station with canTakeAway == 1. If there is none,
            // indexOfFirst returns -1 and get(-1) throws IndexOutOfBoundsException.
            selectedStation = restaurantStations.get(restaurantStations.indexOfFirst { it.canTakeAway == 1 })
            preOrderTable.visibility = View.GONE
            preOrderArrow.animate().rotation(0F).setDuration(150).start()
            preOrderExpanded = false
            preOrderText.text = clickedOption
            // On the first pass the menu item types are loaded and the flag is cleared. Later
            // passes only reselect the menu.
            if (initStations) {
                initStations = false
                getMenuItemTypes()
            } else {
                selectMenu()
            }
        } else if (clickedOption == getString(R.string.pre_order_option_pre)) {
            // As in the other options, the order and totals are cleared only when switching into
            // pre-order from another mode.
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
            // Pre-order needs a station with canPreOrder == 1. Otherwise get(-1) throws, as in the
            // takeaway branch.
            selectedStation = restaurantStations.get(restaurantStations.indexOfFirst { it.canPreOrder == 1 })
            val currentTime = Calendar.getInstance()
            val selectedTime = Calendar.getInstance()
            // Empty text means no time has been chosen yet, so the picker starts at the current
            // time. Otherwise it reopens at the time already shown.
            if (preOrderDateTime.text != "") {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                // The shown text must match "yyyy-MM-dd HH:mm", such as "2030-01-05 18:30". Any
                // other text makes parse throw ParseException.
                selectedTime.time = sdf.parse(preOrderDateTime.text.toString())!!
            }
            // GlobalVars.skipPlaces must hold a place whose name equals
            // GlobalVars.selectedRestaurant. Otherwise get(-1) throws before the picker opens.
            preOrderDateTimeView.setCurrentTime(currentTime, selectedTime, GlobalVars.skipPlaces.get(GlobalVars.skipPlaces.indexOfFirst { it.name == GlobalVars.selectedRestaurant }))
            openView(preOrderDateTimeView, preOrderDateTimeViewHeight)
        } else {
            println("this should not happen")
        }
    }



    override fun onServeClick(clickedIndex: Int) {
        serveBlurCover.visibility = View.GONE
        when (clickedIndex) {
            0 -> {
                serveTable.visibility = View.GONE
                serveArrow.animate().rotation(0F).setDuration(150).start()
                serveExpanded = false
                // Choosing self service clears the order only when switching from another serve
                // mode.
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
                    // If a table number had been chosen, the list is rebuilt with the two default
                    // entries. This drops the numbered table label.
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
                // Switching to table service clears the order unless table service was already
                // selected.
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
                // A label that already shows a chosen table number is kept. Otherwise the generic
                // table text is shown until a number is picked.
                if (serveText.text != getString(R.string.serve_table_number, selectedTableNumber)) {
                    serveText.text = getString(R.string.serve_table_selected)
                }
                // Table service needs a station with canServeTable == 1. Otherwise get(-1) throws.
                selectedStation = restaurantStations.get(restaurantStations.indexOfFirst { it.canServeTable == 1 })
                isTableService = true
                openTableNumberView()
            }
        }
    }

}
