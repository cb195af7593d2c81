package com.tortevik.skip.android.fragments.restaurant

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.model.StationsInfoModel
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.ServeRepoItem
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate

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

    private lateinit var cartScreen: CartScreenView
    private lateinit var typeTableFragment: ButtonRepoView
    private lateinit var subTypeTableFragment: ButtonRepoView
    private lateinit var menuTypeTable: RecyclerView
    private lateinit var menuSubTypeTable: RecyclerView
    private lateinit var serveTable: RecyclerView
    private lateinit var summarySelectionText: TextView
    private lateinit var viewsContainer: ConstraintLayout
    private lateinit var serveText: TextView
    private lateinit var emptyCartImage: ImageView
    private lateinit var menuItemsText: TextView
    private lateinit var summaryExpandText: TextView
    private lateinit var preOrderText: TextView
    private lateinit var preOrderTable: RecyclerView
    private lateinit var preOrderBtn: RelativeLayout
    private lateinit var preOrderArrow: ImageView
    private lateinit var serveArrow: ImageView
    private lateinit var serveBtn: RelativeLayout
    private lateinit var preOrderContainer: RelativeLayout
    private lateinit var serveContainer: RelativeLayout
    private lateinit var stationContainer: RelativeLayout
    private lateinit var summaryArrow: ImageView
    private lateinit var preOrderBlurCover: RelativeLayout
    private lateinit var serveBlurCover: RelativeLayout
    private lateinit var collapseScreen: RelativeLayout
    private lateinit var emptyCartContainer: ConstraintLayout

    private fun setupPreOrderContainer() {
        // && binds tighter than ||, so this reads (take-away enabled and some station can take
        // away) or (pre-order enabled and some station can pre-order). Station capability flags
        // are Ints where 1 means yes.
        if (isTakeAwayEnabled && restaurantStations.any { it.canTakeAway == 1 } || (isPreOrderEnabled && restaurantStations.any { it.canPreOrder == 1 })) {
            preOrderContainer.visibility = View.VISIBLE
            preOrderBlurCover.visibility = View.VISIBLE
            val list = mutableListOf<String>()
            // The direct option is always first; the other two follow only when enabled, so the
            // adapter gets one to three entries and positions shift with the flags.
            list.add(getString(R.string.pre_order_option_direct))
            if (isTakeAwayEnabled) {
                list.add(getString(R.string.pre_order_option_ta))
            }
            if (isPreOrderEnabled) {
                list.add(getString(R.string.pre_order_option_pre))
            }
            (preOrderTable.adapter as PreOrderAdapter).updateItems(list)

            // Unlike serve, this list always opens expanded on each setup.
            preOrderExpanded = true
            preOrderArrow.rotation = 90f

            preOrderBtn.setOnClickListener {
                if (preOrderExpanded) {
                    preOrderTable.visibility = View.GONE
                    preOrderArrow.animate().rotation(0f).setDuration(150L).start()
                    // On collapse, the blur stays only while the prompt text is still shown, that
                    // is, while no option has been picked.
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
            // The setups chain: pre-order, then serve, then station selection.
            setupServeContainer()
        }
    }

    private fun setupServeContainer() {
        if (isTableServiceEnabled && restaurantStations.any { it.canServeTable == 1 }) {
            serveContainer.visibility = View.VISIBLE
            // Cannot be -1 here, because the any() check above guarantees at least one station
            // with canServeTable == 1.
            val stationIndex = restaurantStations.indexOfFirst { it.canServeTable == 1 }

            // Only the first table-serving station is checked for self-service, not every station.
            if (isSelfServiceEnabled && restaurantStations[stationIndex].canServeSelf == 1) {
                val list = mutableListOf<Any>()
                list.add(ServeRepoItem(ServeRepoItem.ViewModel(getString(R.string.serve_self_selected))))
                list.add(ServeRepoItem(ServeRepoItem.ViewModel(getString(R.string.serve_table_selected))))
                (serveTable.adapter as GeneralAdapter).updateItems(list)
                // Restores the open or closed look from serveExpanded, so running setup again
                // keeps the earlier state.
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
                // Table service is the only mode, so the station is fixed to the first
                // table-serving station and the station picker is hidden.
                selectedStation = restaurantStations[stationIndex]
                stationContainer.visibility = View.GONE
                serveArrow.visibility = View.GONE
                serveTable.visibility = View.GONE
                serveBlurCover.visibility = View.GONE
                serveText.text = getString(R.string.serve_table_number_empty)
                serveBtn.setOnClickListener {
                    openTableNumberView()
                }
                isTableService = true
                serveExpanded = false
                // Handler() binds to the calling thread's looper and opens the table number view
                // once more after 500 ms.
                Handler().postDelayed({
                    openTableNumberView()
                }, 500L)
            }

        } else {
            isTableService = false
            setupStationContainer()
        }
    }

    private var restaurantStations: List<StationsInfoModel> = listOf()
    private var isTableService = false
    /**
     * All capability flags are 0, so this placeholder matches no service until a station is
     * chosen.
     */
    private var selectedStation = StationsInfoModel("", 0,0,0,0,0)
    private var isTakeAway = false
    private var isPreOrderEnabled = false
    private var isTableServiceEnabled = false
    private var isSelfServiceEnabled = true
    private var preOrderExpanded = false
    /**
     * Starts true, so the serve choice list is shown open on first setup.
     */
    private var serveExpanded = true
    private var isTakeAwayEnabled = false
}
