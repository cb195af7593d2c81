package com.tortevik.skip.android.activities

import android.content.BroadcastReceiver
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.fragments.maps.MapsFragment
import com.tortevik.skip.android.fragments.orders.OrderDetailsFragment
import com.tortevik.skip.android.fragments.orders.OrdersFragment
import com.tortevik.skip.android.fragments.restaurant.RestaurantFragment
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : BaseActivity(),
    SkipAPI.IMyOrdersListener,
    RestaurantFragment.IRestaurantFragmentListener,
    MapsFragment.IMapsFragmentListener,
    OrdersFragment.IOrdersFragmentListener,
    OrderDetailsFragment.IOrderDetailsFragmentListener,
    SkipAPI.IGetPlacesListener,
    SkipAPI.ICheckAppVersionListener,
    SkipAPI.ICheckEnvStatusListener,
    SkipAPI.IGetStationsListener {

    /**
     * Kept in a var so setLayoutId can swap the layout that getLayoutId reports. It defaults to
     * activity_main.
     */
    private var layoutId = R.layout.activity_main
    override fun getLayoutId(): Int {
        return layoutId
    }
    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    private val layoutFunctions = LayoutFunctions()
    private val networkFunctions = SkipAPI()

    private lateinit var messageReceiver: BroadcastReceiver
    private lateinit var notificationBadge1: View
    private lateinit var notificationBadge2: View
    private lateinit var notificationBadgeYellow: View
    private lateinit var orderStatusPopUp: OneButtonPopUp
    private lateinit var oneButtonPopUp: OneButtonPopUp
    private lateinit var twoButtonPopUp: TwoButtonPopUp
    private var isOutsideClicked = false
    private lateinit var sideNavView: RelativeLayout
    private lateinit var sideNavCloseButton: ImageButton
    var isSideBarOpen = false
    var sideNavViewWidth = 0

    private lateinit var myProfileButton: RelativeLayout
    private lateinit var historyButton: RelativeLayout
    private lateinit var contactUsButton: RelativeLayout
    private lateinit var updateAppBtn: RelativeLayout

    private lateinit var myProfileText: TextView
    private lateinit var contactUsText: TextView
    private lateinit var historyText: TextView
    private lateinit var updateAppText: TextView
    private lateinit var updateAppImage: TextView
    lateinit var updateAppNotificationBadge: TextView
    private lateinit var appVersionText: TextView

    private lateinit var myProfileImage: ImageView
    private lateinit var historyImage: ImageView
    private lateinit var contactUsImage: ImageView

    private lateinit var badgeViewYellow: View
    private lateinit var badgeTextView1: TextView
    private lateinit var badgeTextView2: TextView
    private lateinit var readyBadgeBg: Drawable
    private lateinit var attentionBadgeBg: Drawable

    var screenDensity = 0F

    var screenWidth = 0

    private lateinit var mainLayout: androidx.constraintlayout.widget.ConstraintLayout

    private lateinit var blurCover: FrameLayout
    private lateinit var progressBar: ProgressBar

    lateinit var mainProgressView: RelativeLayout
    lateinit var mainProgressBar: ProgressBar

    lateinit var sideMenuButton: ImageButton
    lateinit var mainBackButton: ImageButton

    lateinit var bottomNavView: BottomNavigationView
    private lateinit var bottomNavMenuView: BottomNavigationMenuView
    private lateinit var bottomNavOrdersItem: BottomNavigationItemView

    lateinit var appToolBarTitle: TextView
    lateinit var appToolBar: RelativeLayout

    var mapFragmentInvisible = false

    // Screen the orders / order details screens were opened from
    var fromToOrders = "fromMaps"
    var fromToOrderDetails = "fromMaps"

    private val PLAY_SERVICES_RESOLUTION_REQUEST = 9000

    // Restaurant icon goes back to the screen the user came from, orders icon opens the orders list
    private val bottomNavItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener {item ->
        var fragmentManager: Fragment? = supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG")
        var restaurantsFragmentManager: Fragment? = supportFragmentManager.findFragmentByTag("RESTAURANT_FRAG_TAG")

        when (item.itemId){
            R.id.restaurantIcon -> {

                // While the map is hidden, the restaurant icon only acts from the orders or order
                // details screens. From any other screen nothing is replaced, but the handler
                // still returns true.
                if(mapFragmentInvisible) {

                    if ( GlobalVars.currentFragTag == "ORDERS_FRAG_TAG" || GlobalVars.currentFragTag == "ORDER_DETAILS_FRAG_TAG"){


                        // An already added restaurant fragment is reused so its state survives. A
                        // new instance is created only when none is attached.
                        if (restaurantsFragmentManager != null && restaurantsFragmentManager.isAdded) {

                            replaceFragment(restaurantsFragmentManager, "RESTAURANT_FRAG_TAG", "")
                        } else {

                            replaceFragment(RestaurantFragment(), "RESTAURANT_FRAG_TAG", "")
                        }

                    }

                } else {

                    if (GlobalVars.currentFragTag == "MAPS_FRAG_TAG") {
                        if (fragmentManager != null && fragmentManager.isAdded) {

                            val thisMapFragment = fragmentManager as MapsFragment
                            // Tapping the restaurant icon while already on the map collapses an
                            // expanded map instead of reloading the fragment. If the map is not
                            // expanded, nothing happens.
                            if (thisMapFragment.mapExpanded) {
                                thisMapFragment.whenCloseMapClicked(250)
                            }

                        } else {

                            replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                        }

                    } else if (GlobalVars.currentFragTag == "RESTAURANT_FRAG_TAG") {

                        // This list has one entry per element of newOrder, even when an element's
                        // items is null. The confirmation therefore shows whenever newOrder holds
                        // anything, e.g. one entry with null items still gives a size of 1.
                        val listOfItems: List<Any?> = GlobalVars.newOrder.map { it.items }

                        if (listOfItems.isNotEmpty()) {

                            // The popup's colour and texts are set before it is shown, because the
                            // same twoButtonPopUp instance is shared by other prompts.
                            twoButtonPopUp.setBackgroundColor(ContextCompat.getColor(this, R.color.color_palette_red_base))
                            twoButtonPopUp.popupTitle.text = getString(R.string.logout_restaurant_title)
                            twoButtonPopUp.popUpMessage.text = getString(R.string.logout_restaurant_message)
                            twoButtonPopUp.rightButton.text = getString(R.string.logout_restaurant_right_btn)
                            twoButtonPopUp.leftButton.text = getString(R.string.logout_restaurant_left_btn)
                            // The first callback leaves for the root fragment and drops the user
                            // out of the restaurant. The second keeps the current screen.
                            twoButtonNotification({
                                goToRootFragment()
                            }, {
                                // stay on the restaurant screen
                            })

                        } else {

                            goToRootFragment()
                        }

                    } else if (GlobalVars.currentFragTag == "ORDERS_FRAG_TAG") {

                        // fromToOrders is written by the orders icon branch below. Any value other
                        // than "fromMaps" or "fromRestaurants" falls back to the map.
                        if (fromToOrders == "fromMaps") {

                            if (fragmentManager != null && fragmentManager.isAdded) {

                                replaceFragment(fragmentManager, "MAPS_FRAG_TAG", "")
                            } else {

                                replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                            }

                        } else if (fromToOrders == "fromRestaurants") {

                            if (restaurantsFragmentManager != null && restaurantsFragmentManager.isAdded) {

                                replaceFragment(restaurantsFragmentManager, "RESTAURANT_FRAG_TAG", "")
                            } else {

                                replaceFragment(RestaurantFragment(), "RESTAURANT_FRAG_TAG", "")
                            }

                        } else {

                            if (fragmentManager != null && fragmentManager.isAdded) {

                                replaceFragment(fragmentManager, "MAPS_FRAG_TAG", "")
                            } else {

                                replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                            }

                        }

                    } else if (GlobalVars.currentFragTag == "ORDER_DETAILS_FRAG_TAG") {

                        // Same return rule as for the orders screen, but read from
                        // fromToOrderDetails, which is set elsewhere.
                        if (fromToOrderDetails == "fromMaps") {

                            if (fragmentManager != null && fragmentManager.isAdded) {

                                replaceFragment(fragmentManager, "MAPS_FRAG_TAG", "")
                            } else {

                                replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                            }

                        } else if (fromToOrderDetails == "fromRestaurants") {

                            if (restaurantsFragmentManager != null && restaurantsFragmentManager.isAdded) {

                                replaceFragment(restaurantsFragmentManager, "RESTAURANT_FRAG_TAG", "")
                            } else {

                                replaceFragment(RestaurantFragment(), "RESTAURANT_FRAG_TAG", "")
                            }

                        } else {

                            if (fragmentManager != null && fragmentManager.isAdded) {

                                replaceFragment(fragmentManager, "MAPS_FRAG_TAG", "")
                            } else {

                                replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                            }

                        }

                    }
                }

                // Returning true marks the tapped icon as selected, even when no fragment was
                // replaced.
                true
            }

            R.id.ordersIcon -> {

                // The origin is recorded before switching, so the restaurant icon can later return
                // to the same screen.
                if (GlobalVars.currentFragTag == "MAPS_FRAG_TAG"){

                    fromToOrders = "fromMaps"
                    replaceFragment(OrdersFragment(), "ORDERS_FRAG_TAG", "")

                } else if (GlobalVars.currentFragTag == "RESTAURANT_FRAG_TAG"){

                    fromToOrders = "fromRestaurants"
                    replaceFragment(OrdersFragment(), "ORDERS_FRAG_TAG", "")

                } else if (GlobalVars.currentFragTag == "ORDER_DETAILS_FRAG_TAG"){

                    // fromToOrders is left unchanged here, so going back from orders still returns
                    // to the screen that first opened orders. Only this path passes "leftToRight"
                    // as the animation argument. On the orders screen itself, the tap replaces
                    // nothing.
                    replaceFragment(OrdersFragment(), "ORDERS_FRAG_TAG", "leftToRight")
                }

                true
            }

            else -> {
                // Returning false for any other menu id tells BottomNavigationView not to select
                // that item.
                false
            }
        }

    }


}
