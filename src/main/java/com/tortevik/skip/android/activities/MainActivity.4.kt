package com.tortevik.skip.android.activities

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.tortevik.skip.android.R
import com.tortevik.skip.android.activities.order_history.DetailedHistoryActivity
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.fragments.maps.MapsFragment
import com.tortevik.skip.android.fragments.orders.OrderDetailsFragment
import com.tortevik.skip.android.fragments.orders.OrdersFragment
import com.tortevik.skip.android.fragments.restaurant.RestaurantFragment
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.RestInfoModel
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity: BaseActivity(), SkipAPI.IMyOrdersListener, RestaurantFragment.IRestaurantFragmentListener,
    MapsFragment.IMapsFragmentListener, OrdersFragment.IOrdersFragmentListener,
    OrderDetailsFragment.IOrderDetailsFragmentListener, SkipAPI.IGetPlacesListener,
    SkipAPI.ICheckAppVersionListener, SkipAPI.ICheckEnvStatusListener, SkipAPI.IGetStationsListener {
    private val networkFunctions = SkipAPI()

    lateinit var bottomNavView: BottomNavigationView
    private lateinit var progressBar: ProgressBar
    private var mapFragmentInvisible = false
    lateinit var twoButtonPopUp: TwoButtonPopUp
    lateinit var mainProgressView: RelativeLayout

    private var fromToOrders ="fromMaps"
    private var fromToOrderDetails = "fromMaps"

    /**
     * An empty list leaves mapFragmentInvisible as it was, so the earlier choice between direct
     * check-in and the map still decides the route below.
     */
    override fun showPlaces(places: List<RestInfoModel>) {
        // This method is used to check how many places the app is part of to determine
        // if maps fragment needs to be opened or not.
        if (places.isNotEmpty()) {
            // At least one place exist
            if (places.size == 2) {
                // app is part of only one place so automatically check into that place
                // store selected restaurant and palette parameters
                GlobalVars.selectedRestaurant = GlobalVars.skipPlaces[1].name
                // Like the name above, palette and currency are read from
                // GlobalVars.skipPlaces[1], not from places, so that list must hold at least two
                // entries whenever places has exactly two.
                GlobalVars.selectedColorPalette = GlobalVars.skipPlaces[1].menuColor
                GlobalVars.selectedCurrency = GlobalVars.skipPlaces[1].currency

                mapFragmentInvisible = true

                /* replace bottom menu text */
                val menuItem: MenuItem = bottomNavView.menu.findItem(R.id.restaurantIcon)
                menuItem.title = getString(R.string.bottom_menu_text_menu)
            } else {
                // else app is part of more places, check if pushReroute is needed
                mapFragmentInvisible = false
            }
        }
        // A pending push reroute takes priority over both direct check-in and the map.
        if (GlobalVars.pushReroute) {
            onPushReroute()
        } else {
            if (mapFragmentInvisible) {
                val user = GlobalVars.loggedInUser
                // The server-side restaurant is updated only for a logged-in user; check-in still
                // goes ahead without one.
                if (!user.isNullOrEmpty()) {
                    networkFunctions.updateUserRestaurant(user, GlobalVars.selectedRestaurant)
                }
                checkIntoRestaurant()
            } else {
                replaceFragment (MapsFragment(), "MAPS_FRAG_TAG", "")
            }
        }
    }

    /**
     * One choice retries the whole start-up through initiateFragment, the other closes the app.
     */
    override fun getPlacesFailed() {
        twoButtonPopUp.setBackgroundColor(ContextCompat.getColor(this, R.color.color_palette_yellow_base))
        twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
        twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
        twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
        twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
        twoButtonNotification(
            { initiateFragment() },
            { closeApp() }
        )
    }

    fun onPushReroute() {
        // On this branch pushReroute is not cleared; only the else branch resets it.
        if (GlobalVars.notificationCategory == "refunded") {
            val intent = Intent(this, DetailedHistoryActivity::class.java)
            intent .putExtra("FROM_TO_DETAILED_HISTORY", "main")
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            GlobalVars.pushReroute = false
            val fragTag = GlobalVars.currentFragTag
            // Any unknown or missing tag is treated as coming from the map.
            when (fragTag) {
                "RESTAURANT_FRAG_TAG" -> pushRerouteAction("fromRestaurants")
                "ORDERS_FRAG_TAG" -> pushRerouteAction("fromOrders")
                "MAPS_FRAG_TAG" -> pushRerouteAction("fromMaps")
                else -> pushRerouteAction("fromMaps")
            }
        }
    }

    /**
     * The order details screen opens only when the scanned QR code belongs to one of the user's
     * orders and the notification asks for a reply; otherwise the orders list opens. The origin is
     * stored so that screen knows where it was entered from.
     */
    private fun pushRerouteAction(origin: String) {
        // check if current qrCode is part of user orders
        if (GlobalVars.selectedQrCode in GlobalVars.myOrders.map{ it.qrCode }) {
            if (isUserResponseNeeded()) {
                fromToOrderDetails = origin
                replaceFragment (OrderDetailsFragment(), "ORDER_DETAILS_FRAG_TAG", "rightToLeft")
            } else {
                fromToOrders = origin
                replaceFragment (OrdersFragment(), "ORDERS_FRAG_TAG", "rightToLeft")
            }
        } else {
            fromToOrders = origin
            replaceFragment (OrdersFragment(), "ORDERS_FRAG_TAG", "rightToLeft")
        }
    }

    /**
     * Categories not listed here, including an empty one, need no reply.
     */
    private fun isUserResponseNeeded(): Boolean {
        return when (GlobalVars.notificationCategory) {
            "cancelledOutOfStock" -> true
            "modified" -> true
            "cancelledOther" -> true
            "ready" -> true
            "cancelledClosing" -> true
            else -> false
        }
    }

    override fun onRestaurantCheckIn() {
        // The smaller bar is hidden before checkIntoRestaurant shows mainProgressView, so both are
        // never shown at once.
        if (progressBar.visibility == View.VISIBLE) {
            progressBar.visibility = View.GONE
        }
        checkIntoRestaurant()
    }

    private fun checkIntoRestaurant() {
        mainProgressView.visibility = View.VISIBLE
        if (networkFunctions.checkConnectivity(this)) {
            networkFunctions.getStations(GlobalVars.selectedRestaurant, this)
        } else {
            /* Display Pop Up */
            twoButtonPopUp.popupTitle.text = getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_network_btn_left)
            // Retrying calls this method again, so the connectivity check repeats until it passes
            // or the user declines.
            twoButtonNotification(
                { checkIntoRestaurant() },
                { doNothing()  }
            )
        }
    }

    override fun onStationsReady(success: Boolean) {
        // check if server response is appropriate
        if (success) {
            // success
            // check that stations have been read
            val index = GlobalVars.skipPlaces.indexOfFirst{ it.name == GlobalVars.selectedRestaurant }
            val stations = GlobalVars.skipPlaces[index].stations
            // A successful response can still carry no stations, which is handled like a failed
            // request.
            if (stations.isNotEmpty()) {
                replaceFragment (RestaurantFragment(), "RESTAURANT_FRAG_TAG", "rightToLeft")
            } else {
                // stations don't exist or have not been read yet
                // getStations failed process
                mainProgressView.visibility = View.GONE
                twoButtonPopUp.setBackgroundColor(ContextCompat.getColor(this, R.color.color_palette_yellow_base))
                twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
                twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
                twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
                twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
                twoButtonNotification(
                    { checkIntoRestaurant() },
                    { doNothing() }
                )
            }
        } else {
            // getStations failed process
            mainProgressView.visibility = View.GONE
            twoButtonPopUp.setBackgroundColor(ContextCompat.getColor(this, R.color.color_palette_yellow_base))
            twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
            twoButtonNotification(
                { checkIntoRestaurant() },
                { doNothing() }
            )
        }
    }
}
