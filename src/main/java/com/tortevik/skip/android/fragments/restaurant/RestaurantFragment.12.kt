package com.tortevik.skip.android.fragments.restaurant

import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.StationsInfoModel
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate

// This file is an excerpt: part 12 of 17 of the RestaurantFragment class. It covers the
// handling of place-open results, loading the station list, and the station and
// closed-place popups. Members it uses from other parts:
//   private fun orderSummaryPressed()
//   private fun openOrderSummary()
//   fun closeView(view: View)
//   fun openOneButtonPopup()
//   fun twoButtonNotification(function1: () -> Unit, function2: () -> Unit)
//   fun doNothing()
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

    private var restaurantStations: List<StationsInfoModel> = emptyList()
    private lateinit var orderSummaryView: OrderSummaryView
    lateinit var twoButtonPopUp: TwoButtonPopUp
    private lateinit var oneButtonPopUp: OneButtonPopUp
    lateinit var progressView: RelativeLayout
    lateinit var orderSummaryBlurCover: RelativeLayout
    private var isPreOrderEnabled: Boolean = false
    private var isPreOrder: Boolean = false
    private var selectedStation: StationsInfoModel = StationsInfoModel("", 0, 0, 0, 0, 0)
    val networkFunctions: SkipAPI = SkipAPI()

    override fun checkPlaceOpenFailed() {
        println("RestaurantFragment, checkPlaceOpenFailed")
        twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
        twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
        twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
        twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
        // The first action re-runs the whole orderSummaryPressed flow, not just the open check.
        twoButtonNotification(this::orderSummaryPressed, this::doNothing)
    }

    /**
     * A pre-order skips the open-hours check: both branches open the summary with the pre-order
     * button text. Otherwise, open goes on to the station check and closed shows the closed popup.
     */
    override fun checkPlaceOpenResult(isOpen: Boolean) {
        if (isOpen) {
            if (isPreOrderEnabled && isPreOrder) {
                progressView.visibility = View.GONE
                orderSummaryView.orderSumBuyBtn.text = getString(R.string.order_sum_pre_order_button)
                openOrderSummary()
            } else {
                orderSummaryView.orderSumBuyBtn.text = getString(R.string.order_sum_buy_button)
                // The progress view stays visible here; onStationsReady or the network popup ends
                // the wait.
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
        // Throws if the fragment is no longer attached to a context.
        if (networkFunctions.checkConnectivity(context!!)) {
            networkFunctions.getStations(GlobalVars.selectedRestaurant, this)
        } else {
            twoButtonPopUp.popupTitle.text = getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_network_btn_left)
            // Retrying calls this method again, so the popup repeats for as long as there is no
            // connection.
            twoButtonNotification(this::getStationList, this::doNothing)
        }
    }

    /**
     * Runs after getStations; success only means the call returned. The station list is re-read
     * from GlobalVars, not from a parameter.
     */
    override fun onStationsReady(success: Boolean) {
        if (success) {
            // No break, so if several places share the selected name, the last one's stations win.
            // If none matches, restaurantStations keeps its previous value, which starts empty.
            for (i in 0 until GlobalVars.skipPlaces.size) {
                if (GlobalVars.skipPlaces[i].name == GlobalVars.selectedRestaurant)
                    restaurantStations = GlobalVars.skipPlaces[i].stations
            }
            // Stays false when the selected station is missing from the list, so an unknown
            // station gets the same offline popup as an offline one.
            var stationOnline = false
            for (i in 0 until restaurantStations.size) {
                if (restaurantStations[i].stationName == selectedStation.stationName)
                    // Only online == 1 counts as online; any other value blocks checkout. With
                    // duplicate station names, the last entry decides.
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
     * Hides the progress view first, then lets either the button or the backdrop close the popup.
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

}
