/*
 * Hosts the app's main flow in one activity: a map, a restaurant menu, an orders list and an
 * order-details screen are fragments swapped in and out of the main layout by replaceFragment,
 * which also updates the toolbar and the bottom navigation tabs. Startup runs as a chain of
 * callbacks, from checkEnvStatus through checkEnvStatusResult, checkAppVersion,
 * checkAppVersionResult and initiateFragment to showPlaces, which either opens the map or checks
 * into a restaurant through getStations and onStationsReady. Where to return on back or on a tab
 * press is read from GlobalVars.currentFragTag together with the origin strings fromToOrders and
 * fromToOrderDetails, which each forward navigation records. Order notifications arrive as a
 * broadcast, refresh the orders, show a sliding status popup and update the badges on the Orders
 * tab. Error and confirmation popups slide over a dimmed backdrop and run the actions the caller
 * passes in when a button is pressed.
 */
package com.tortevik.skip.android.activities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.activities.onboarding.RegisterEmailActivity
import com.tortevik.skip.android.activities.order_history.DetailedHistoryActivity
import com.tortevik.skip.android.activities.order_history.OrderHistoryActivity
import com.tortevik.skip.android.activities.profile.ProfileActivity
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.fragments.maps.MapsFragment
import com.tortevik.skip.android.fragments.orders.OrderDetailsFragment
import com.tortevik.skip.android.fragments.orders.OrdersFragment
import com.tortevik.skip.android.fragments.restaurant.RestaurantFragment
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.MinAppInfo
import com.tortevik.skip.android.model.NewOrderModel
import com.tortevik.skip.android.model.RestInfoModel
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import kotlin.jvm.internal.Ref

/**
 * The listener interfaces let SkipAPI requests and the hosted fragments report back here; network
 * answers arrive in the overrides below (checkEnvStatusResult, checkAppVersionResult, showPlaces,
 * getPlacesFailed, onStationsReady, onOrdersReady), and each one either starts the next step or
 * shows a popup.
 */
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
     * getLayoutId returns whatever setLayoutId last stored, starting from the main activity
     * layout.
     */
    private var layoutId = R.layout.activity_main
    override fun getLayoutId(): Int {
        return layoutId
    }
    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    private val layoutFunctions = LayoutFunctions()
    /**
     * One SkipAPI instance serves every request made here, and this activity is passed in as the
     * listener so the results come back through the methods it implements.
     */
    private val networkFunctions = SkipAPI()

    /**
     * Built in onCreate, registered in onResume for the "MAIN_FRAG_INTENT" action and unregistered
     * in onPause, so order broadcasts are handled only while this activity is resumed.
     */
    private lateinit var messageReceiver: BroadcastReceiver
    /**
     * The three badge views are inflated once by initializeBadges and then added to or removed
     * from the Orders tab item by updateBadges, which detaches each one before it can be added
     * again.
     */
    private lateinit var notificationBadge1: View
    private lateinit var notificationBadge2: View
    private lateinit var notificationBadgeYellow: View
    /**
     * Status popup for push notifications (preparing, ready, closed), kept apart from the one- and
     * two-button popups so orderStatusPopUpAction and closeOrderReadyPopup can animate it on its
     * own.
     */
    private lateinit var orderStatusPopUp: OneButtonPopUp
    lateinit var oneButtonPopUp: OneButtonPopUp
    lateinit var twoButtonPopUp: TwoButtonPopUp
    /**
     * Set by dispatchTouchEvent when a touch is released outside the open side menu, and cleared
     * by closeSideMenu or by the next ACTION_DOWN; while it is true, an event that reaches the end
     * of dispatchTouchEvent closes the menu.
     */
    private var isOutsideClicked = false
    private lateinit var sideNavView: RelativeLayout
    private lateinit var sideNavCloseButton: ImageButton
    /**
     * True from sideMenuButtonClicked until closeSideMenu; dispatchTouchEvent checks touch
     * positions only while it is true, and onResume closes the menu if it is still set.
     */
    var isSideBarOpen = false
    /**
     * Measured width of the side menu in pixels, filled by a one-shot global layout listener in
     * onCreate; it stays 0 until the first layout pass, and the open animation slides the menu by
     * minus this value.
     */
    var sideNavViewWidth = 0

    /**
     * Side menu rows with their icons and labels; onCreate looks them up, sizes them through
     * layoutFunctions and attaches the click handlers.
     */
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

    /**
     * Badge contents inside the inflated badge layouts: badgeTextView1 holds either the red
     * attention mark or the green ready count, and badgeTextView2 holds the ready count only when
     * both kinds are shown.
     */
    private lateinit var badgeViewYellow: View
    private lateinit var badgeTextView1: TextView
    private lateinit var badgeTextView2: TextView
    private lateinit var readyBadgeBg: Drawable
    private lateinit var attentionBadgeBg: Drawable

    /**
     * Filled from the display metrics in onCreate and zero until then.
     */
    var screenDensity = 0F

    var screenWidth = 0

    /**
     * Container into which replaceFragment adds fragments, through its R.id.main_layout id.
     */
    private lateinit var mainLayout: androidx.constraintlayout.widget.ConstraintLayout

    /**
     * Dimming layer animated between alpha 0 and 0.7 behind the side menu, the status popup and
     * the one-button popup; its clickable flag decides whether it takes taps while those overlays
     * are up.
     */
    private lateinit var blurCover: FrameLayout
    private lateinit var progressBar: ProgressBar

    /**
     * Full-screen progress view, shown while checking into a restaurant and as the backdrop of
     * two-button popups; replaceFragment hides it 50 ms after every fragment change, and doNothing
     * hides it when a popup is dismissed.
     */
    lateinit var mainProgressView: RelativeLayout
    lateinit var mainProgressBar: ProgressBar

    lateinit var sideMenuButton: ImageButton
    lateinit var mainBackButton: ImageButton

    lateinit var bottomNavView: BottomNavigationView
    private lateinit var bottomNavMenuView: BottomNavigationMenuView
    private lateinit var bottomNavOrdersItem: BottomNavigationItemView

    lateinit var appToolBarTitle: TextView
    lateinit var appToolBar: RelativeLayout

    /**
     * Becomes true in showPlaces when the places list has exactly two entries. The restaurant
     * screen then acts as the root: the map is skipped, the restaurant toolbar has no back button,
     * and going back from the restaurant calls the default onBackPressed instead of opening the
     * map.
     */
    var mapFragmentInvisible = false

    // Screen the orders / order details screens were opened from
    var fromToOrders = "fromMaps"
    /**
     * Holds "fromMaps" or "fromRestaurants", and for order details also "fromOrders"; each forward
     * navigation writes it, and the back button and the Restaurant tab read it to choose the
     * screen to return to.
     */
    var fromToOrderDetails = "fromMaps"

    // Restaurant icon goes back to the screen the user came from, orders icon opens the orders list
    private val bottomNavItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener {item ->
        var mapFrag: Fragment? = supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG")
        // Either lookup is null when that fragment was never added or has been removed; an added
        // instance is reused through replaceFragment so its state survives, otherwise a fresh one
        // is created.
        var restaurantFrag: Fragment? = supportFragmentManager.findFragmentByTag("RESTAURANT_FRAG_TAG")

        when (item.itemId){
            R.id.restaurantIcon -> {

                // In single-restaurant mode the tab acts only from the orders or details screens,
                // where it returns to the restaurant; pressing it on the restaurant screen itself
                // changes nothing.
                if(mapFragmentInvisible) {

                    if ( GlobalVars.currentFragTag == "ORDERS_FRAG_TAG" || GlobalVars.currentFragTag == "ORDER_DETAILS_FRAG_TAG"){


                        if (restaurantFrag != null && restaurantFrag.isAdded) {

                            replaceFragment(restaurantFrag, "RESTAURANT_FRAG_TAG", "")
                        } else {

                            replaceFragment(RestaurantFragment(), "RESTAURANT_FRAG_TAG", "")
                        }

                    }

                } else {

                    // On the map the tab only collapses an expanded map; when no map fragment is
                    // added, a new one is created.
                    if (GlobalVars.currentFragTag == "MAPS_FRAG_TAG") {
                        if (mapFrag != null && mapFrag.isAdded) {

                            val thisMapFragment = mapFrag as MapsFragment
                            if (thisMapFragment.mapExpanded) {
                                thisMapFragment.whenCloseMapClicked(250)
                            }

                        } else {

                            replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                        }

                    } else if (GlobalVars.currentFragTag == "RESTAURANT_FRAG_TAG") {

                        // The list has one entry per element of GlobalVars.newOrder, whatever that
                        // element's items hold, so it is non-empty as soon as the new order has
                        // one entry; for example, a new order of 2 entries gives a list of size 2
                        // and brings up the leave-restaurant confirmation.
                        val listOfItems: List<Any?> = GlobalVars.newOrder.map { it.items }

                        if (listOfItems.isNotEmpty()) {

                            twoButtonPopUp.setBackgroundColor(ContextCompat.getColor(this, R.color.color_palette_red_base))
                            twoButtonPopUp.popupTitle.text = getString(R.string.logout_restaurant_title)
                            twoButtonPopUp.popUpMessage.text = getString(R.string.logout_restaurant_message)
                            twoButtonPopUp.rightButton.text = getString(R.string.logout_restaurant_right_btn)
                            twoButtonPopUp.leftButton.text = getString(R.string.logout_restaurant_left_btn)
                            // The first callback leaves for the root fragment and drops the user
                            // out of the restaurant. The second keeps the current screen and hides
                            // the progress view again.
                            twoButtonNotification(BottomNavGoToRootFragment(this), BottomNavDoNothing(this))

                        } else {

                            goToRootFragment()
                        }

                    } else if (GlobalVars.currentFragTag == "ORDERS_FRAG_TAG") {

                        // The orders list returns to the screen it was opened from; any origin
                        // other than the two known ones falls back to the map.
                        if (fromToOrders == "fromMaps") {

                            if (mapFrag != null && mapFrag.isAdded) {

                                replaceFragment(mapFrag, "MAPS_FRAG_TAG", "")
                            } else {

                                replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                            }

                        } else if (fromToOrders == "fromRestaurants") {

                            if (restaurantFrag != null && restaurantFrag.isAdded) {

                                replaceFragment(restaurantFrag, "RESTAURANT_FRAG_TAG", "")
                            } else {

                                replaceFragment(RestaurantFragment(), "RESTAURANT_FRAG_TAG", "")
                            }

                        } else {

                            if (mapFrag != null && mapFrag.isAdded) {

                                replaceFragment(mapFrag, "MAPS_FRAG_TAG", "")
                            } else {

                                replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                            }

                        }

                    } else if (GlobalVars.currentFragTag == "ORDER_DETAILS_FRAG_TAG") {

                        // Order details follow the same rule, but the "fromOrders" origin is not
                        // matched here, so in that case the tab goes to the map rather than back
                        // to the list.
                        if (fromToOrderDetails == "fromMaps") {

                            if (mapFrag != null && mapFrag.isAdded) {

                                replaceFragment(mapFrag, "MAPS_FRAG_TAG", "")
                            } else {

                                replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                            }

                        } else if (fromToOrderDetails == "fromRestaurants") {

                            if (restaurantFrag != null && restaurantFrag.isAdded) {

                                replaceFragment(restaurantFrag, "RESTAURANT_FRAG_TAG", "")
                            } else {

                                replaceFragment(RestaurantFragment(), "RESTAURANT_FRAG_TAG", "")
                            }

                        } else {

                            if (mapFrag != null && mapFrag.isAdded) {

                                replaceFragment(mapFrag, "MAPS_FRAG_TAG", "")
                            } else {

                                replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                            }

                        }

                    }
                }

                // Returning true lets the bottom navigation mark the pressed item as selected.
                true
            }

            R.id.ordersIcon -> {

                // The origin is recorded before switching so that back and the Restaurant tab can
                // return to it. From order details the stored origin is kept and the list slides
                // in from the left, and pressing the tab while the orders list is already showing
                // matches no branch and does nothing.
                if (GlobalVars.currentFragTag == "MAPS_FRAG_TAG"){

                    fromToOrders = "fromMaps"
                    replaceFragment(OrdersFragment(), "ORDERS_FRAG_TAG", "")

                } else if (GlobalVars.currentFragTag == "RESTAURANT_FRAG_TAG"){

                    fromToOrders = "fromRestaurants"
                    replaceFragment(OrdersFragment(), "ORDERS_FRAG_TAG", "")

                } else if (GlobalVars.currentFragTag == "ORDER_DETAILS_FRAG_TAG"){

                    replaceFragment(OrdersFragment(), "ORDERS_FRAG_TAG", "leftToRight")
                }

                true
            }

            else -> {
                // Any other menu id is left unhandled and is not selected.
                false
            }
        }

    }

    /**
     * Does no background work; it only defers the first checkEnvStatus until onPostExecute runs on
     * the main thread, after onCreate has returned, so the startup chain and its popups begin on
     * fully wired views.
     */
    private class InitiationTask(val parent: MainActivity) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // A Handler built without a looper binds to the current thread's looper; onPostExecute
            // runs on the main thread, so checkEnvStatus is queued there and runs after the
            // current message.
            val handler = Handler()
            handler.post {
            parent.checkEnvStatus() }
        }
    }

    /**
     * Wires every view once: sizes are passed to layoutFunctions as plain numbers and click
     * handlers are attached. The startup chain starts last, so every lateinit view and the
     * receiver are set before any callback uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FCM is set up with this activity before any view work.
        networkFunctions.setUpFCM(this)
        screenWidth = this.resources.displayMetrics.widthPixels
        screenDensity = this.resources.displayMetrics.density
        mainLayout = findViewById(R.id.main_layout)
        blurCover = findViewById(R.id.blurCover)
        appToolBar = findViewById(R.id.mainHeader)
        // The height returned by setViewHeight is kept in GlobalVars and reused below as the side
        // menu button's height, so both match the toolbar.
        GlobalVars.appToolBarHeight = layoutFunctions.setViewHeight(appToolBar, 64)
        appToolBarTitle = findViewById(R.id.titleText)
        layoutFunctions.setViewHeight(appToolBarTitle, 28)
        appToolBarTitle.text = getString(R.string.top_title_map)
        bottomNavView = findViewById(R.id.bottom_nav_view)
        bottomNavView.setOnNavigationItemSelectedListener(bottomNavItemSelectedListener)
        // At start only the Restaurant tab is checkable, the same state replaceFragment sets for
        // the map and restaurant screens.
        bottomNavView.menu.findItem(R.id.restaurantIcon).isCheckable = true
        bottomNavView.menu.findItem(R.id.ordersIcon).isCheckable = false
        GlobalVars.bottomNavViewHeight = layoutFunctions.setViewHeight(bottomNavView, 80)
        // Must run after bottomNavView is found and before any updateBadges call, because it reads
        // the tab item views and fills the badge fields.
        initializeBadges()
        sideMenuButton = findViewById(R.id.side_menu_button)
        layoutFunctions.setViewWidth(this, sideMenuButton, 64)
        layoutFunctions.setPadding(this, sideMenuButton, 18, 18, 18, 18)
        val sideMenuLayoutParams: ViewGroup.LayoutParams = sideMenuButton.layoutParams
        sideMenuLayoutParams.height = GlobalVars.appToolBarHeight
        sideMenuButton.layoutParams = sideMenuLayoutParams
        sideMenuButton.setOnClickListener { sideMenuButtonClicked() }
        updateAppNotificationBadge = findViewById(R.id.update_notification_badge)
        layoutFunctions.setViewDimens(this, updateAppNotificationBadge, 20, 20)
        layoutFunctions.setMargins(this, updateAppNotificationBadge, 0, 16, 8, 0)
        // Stays hidden until checkAppVersionResult finds that the installed version is below the
        // latest one.
        updateAppNotificationBadge.visibility = View.GONE
        mainBackButton = findViewById(R.id.main_back_button)
        // INVISIBLE keeps the button's space in the toolbar; setupAppToolBar shows it on the
        // screens that have a way back.
        mainBackButton.visibility = View.INVISIBLE
        layoutFunctions.setViewWidth(this, mainBackButton, 64)
        layoutFunctions.setPadding(this, mainBackButton, 20, 20, 20, 20)
        mainBackButton.setOnClickListener { mainBackButtonClicked() }

        sideNavView = findViewById(R.id.side_nav_view)
        layoutFunctions.setViewWidth(this, sideNavView, 275)
        // Record the side menu width once it has been measured
        sideNavView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself on its first call, so the width is recorded once and
                // later layout changes do not update sideNavViewWidth.
                sideNavView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                sideNavViewWidth = sideNavView.measuredWidth
            }
        })
        sideNavCloseButton = findViewById(R.id.side_nav_close_button)
        layoutFunctions.setViewWidth(this, sideNavCloseButton, 64)
        layoutFunctions.setViewHeight(sideNavCloseButton, 64)
        layoutFunctions.setPadding(this, sideNavCloseButton, 20, 20, 20, 20)
        sideNavCloseButton.setOnClickListener { closeSideMenu() }
        myProfileButton = findViewById(R.id.my_profile_button)
        layoutFunctions.setViewHeight(myProfileButton, 48)
        layoutFunctions.setMargins(this, myProfileButton, 16, 16, 16, 0)
        myProfileButton.setOnClickListener {
            // The same null-or-empty check on GlobalVars.loggedInUser decides whether
            // initiateFragment and onResume fetch cards and orders; here it chooses between the
            // registration screen and the profile screen.
            val intent: Intent = if (!GlobalVars.loggedInUser.isNullOrEmpty()) {
                Intent(this@MainActivity, ProfileActivity::class.java)
            } else {
                Intent(this@MainActivity, RegisterEmailActivity::class.java)
            }
            startActivity(intent)
        }
        myProfileImage = findViewById(R.id.profileButtonIcon)
        layoutFunctions.setViewDimens(this, myProfileImage, 23, 26)
        myProfileText = findViewById(R.id.profileButtonText)
        layoutFunctions.setMargins(this, myProfileText, 16, 0, 0, 0)
        historyButton = findViewById(R.id.history_button)
        layoutFunctions.setViewHeight(historyButton, 48)
        layoutFunctions.setMargins(this, historyButton, 16, 8, 16, 0)
        historyButton.setOnClickListener {
            val intent = Intent(this@MainActivity, OrderHistoryActivity::class.java)
            startActivity(intent)
        }
        historyImage = findViewById(R.id.historyButtonIcon)
        layoutFunctions.setViewDimens(this, historyImage, 26, 29)
        historyText = findViewById(R.id.historyButtonText)
        layoutFunctions.setMargins(this, historyText, 16, 0, 0, 0)
        contactUsButton = findViewById(R.id.contact_us_button)
        layoutFunctions.setViewHeight(contactUsButton, 48)
        layoutFunctions.setMargins(this, contactUsButton, 16, 8, 16, 0)
        contactUsButton.setOnClickListener {
            val intent= Intent(this@MainActivity, ContactUsActivity::class.java)
            startActivity(intent)
        }
        contactUsImage = findViewById(R.id.contactUsButtonIcon)
        layoutFunctions.setViewDimens(this, contactUsImage, 29, 20)
        contactUsText = findViewById(R.id.contactUsButtonText)
        layoutFunctions.setMargins(this, contactUsText, 16, 0, 0, 0)
        updateAppBtn = findViewById(R.id.update_app_btn)
        layoutFunctions.setViewHeight(updateAppBtn, 48)
        layoutFunctions.setMargins(this, updateAppBtn, 16, 8, 16, 0)
        // Only checkAppVersionResult makes this row visible, and it also gives the row its click
        // handler.
        updateAppBtn.visibility = View.GONE
        updateAppImage = findViewById(R.id.largeNotificationBadge)
        layoutFunctions.setViewDimens(this, updateAppImage, 24, 24)
        layoutFunctions.setMargins(this, updateAppImage, 2, 0, 0, 0)
        updateAppText = findViewById(R.id.updateAppText)
        layoutFunctions.setMargins(this, updateAppText, 16, 0, 0, 0)
        appVersionText = findViewById(R.id.app_version_text)
        layoutFunctions.setViewHeight(appVersionText, 32)
        layoutFunctions.setMargins(this, appVersionText, 16, 0, 16, 8)
        // The installed versionName is shown in the side menu; checkAppVersionResult reads the
        // same value for its comparison.
        val appVersion = packageManager.getPackageInfo(packageName, 0).versionName
        appVersionText.text = getString(R.string.app_version, appVersion)
        oneButtonPopUp = findViewById(R.id.main_one_button_popup)
        twoButtonPopUp = findViewById(R.id.main_two_button_popup)
        progressBar = findViewById(R.id.main_progress_bar)
        mainProgressView = findViewById(R.id.main_progress_view)
        mainProgressBar = findViewById(R.id.main_progress_view_bar)
        // These popup views come from the activity layout; the popup helpers below fill in their
        // texts and animate them in.
        orderStatusPopUp = findViewById(R.id.order_ready_popup)

        // Refreshes the orders and shows the popup matching the received notification category
        messageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                // Every broadcast refreshes the orders first. The answer arrives later in
                // onOrdersReady, so the popup below is built from whatever GlobalVars.myOrders
                // holds at this moment.
                networkFunctions.getMyOrders(this@MainActivity)
                val mapsFragment = supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG")
                val restaurantFragment = supportFragmentManager.findFragmentByTag("RESTAURANT_FRAG_TAG")
                val orderDetailsFragment = supportFragmentManager.findFragmentByTag("ORDER_DETAILS_FRAG_TAG")

                // The branch comes from GlobalVars.notificationCategory, not from the received
                // intent, so the category must be stored before the broadcast is sent; unknown
                // categories show no popup but still vibrate.
                when(GlobalVars.notificationCategory) {
                    "preparing" -> {
                        // The preparing popup appears only over the map or the restaurant; on
                        // other screens no popup is shown.
                        if ((mapsFragment != null && mapsFragment.isVisible) ||
                            (restaurantFragment != null && restaurantFragment.isVisible)) {
                            if (mapsFragment != null && mapsFragment.isVisible) {
                                fromToOrders = "fromMaps"
                            } else if (restaurantFragment != null && restaurantFragment.isVisible) {
                                fromToOrders = "fromRestaurants"
                                // An open restaurant notification is closed and the keyboard
                                // hidden first, so the status popup does not stack on top of them;
                                // the origin stored above is what the back button uses after the
                                // orders list opens.
                                if ((restaurantFragment as RestaurantFragment).notificationIsUp) {
                                    restaurantFragment.closeNotificationFromMain()
                                }
                                layoutFunctions.hideKeyboard(this@MainActivity, this@MainActivity.currentFocus)
                            }
                            orderStatusPopUp.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.color_palette_yellow_base))
                            orderStatusPopUp.popUpTitle.text = this@MainActivity.getString(R.string.order_preparing_popup_title)
                            orderStatusPopUp.popUpMessage.text = this@MainActivity.getString(R.string.order_preparing_popup_message)
                            orderStatusPopUp.popUpButton.text = this@MainActivity.getString(R.string.order_preparing_popup_btn)

                            orderStatusPopUpAction()
                        }
                    }
                    "ready" -> {
                        if ((mapsFragment != null && mapsFragment.isVisible) ||
                            (restaurantFragment != null && restaurantFragment.isVisible)) {
                            // The loop keeps the last order whose qrCode equals
                            // GlobalVars.selectedQrCode. With no match the strings stay empty and
                            // the numbers stay 0, so the station message below is used.
                            val ordersSize = GlobalVars.myOrders.size
                            var stationName = ""
                            var restaurant = ""
                            var tableService = 0
                            var tableNumber = 0
                            for (o in 0 until ordersSize) {
                                if (GlobalVars.myOrders[o].qrCode == GlobalVars.selectedQrCode) {
                                    stationName = GlobalVars.myOrders[o].station
                                    restaurant = GlobalVars.myOrders[o].restaurantId
                                    tableService = GlobalVars.myOrders[o].tableService
                                    tableNumber = GlobalVars.myOrders[o].tableNumber
                                }
                            }

                            if (mapsFragment != null && mapsFragment.isVisible) {
                                fromToOrderDetails = "fromMaps"
                            } else if (restaurantFragment != null && restaurantFragment.isVisible) {
                                fromToOrderDetails = "fromRestaurants"
                                if ((restaurantFragment as RestaurantFragment).notificationIsUp) {
                                    restaurantFragment.closeNotificationFromMain()
                                }
                                layoutFunctions.hideKeyboard(this@MainActivity, this@MainActivity.currentFocus)
                            }
                            orderStatusPopUp.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.okColor))
                            orderStatusPopUp.popUpTitle.text = this@MainActivity.getString(R.string.order_ready_popup_title)
                            orderStatusPopUp.popUpButton.text = this@MainActivity.getString(R.string.order_ready_popup_btn)

                            // A tableService value of exactly 1 switches to the table-number
                            // message, for example filling in table 12 and the restaurant id; any
                            // other value names the station instead.
                            if (tableService == 1) {
                                orderStatusPopUp.popUpMessage.text = this@MainActivity.getString(R.string.order_ready_popup_message_table_service, tableNumber, restaurant)
                            } else {
                                orderStatusPopUp.popUpMessage.text = this@MainActivity.getString(R.string.order_ready_popup_message, stationName, restaurant)
                            }

                            orderStatusPopUpAction()
                        }
                    }
                    "cancelledOutOfStock", "cancelledClosing", "cancelledComment", "cancelledOther" -> {
                        // Cancellations show no popup here: an open status popup and the
                        // restaurant's own notification are closed, and the badges change once the
                        // refreshed orders arrive.
                        closeOrderReadyPopup()
                        if (restaurantFragment != null && restaurantFragment.isVisible) {
                            if ((restaurantFragment as RestaurantFragment).notificationIsUp) {
                                restaurantFragment.closeNotificationFromMain()
                            }
                        }
                    }
                    "closed" -> {
                        // The closed popup appears only over order details, and onOrdersReady does
                        // not rebuild that screen while the category is "closed".
                        if (orderDetailsFragment != null && orderDetailsFragment.isVisible) {
                            orderStatusPopUp.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.okColor))
                            orderStatusPopUp.popUpTitle.text = this@MainActivity.getString(R.string.order_closed_popup_title)
                            orderStatusPopUp.popUpMessage.text = this@MainActivity.getString(R.string.order_closed_popup_message)
                            orderStatusPopUp.popUpButton.text = this@MainActivity.getString(R.string.order_closed_popup_btn)
                            println("this happened closed")
                            orderStatusPopUpAction()
                        }
                    }
                }
                // Every received broadcast vibrates for 150 ms; from API 26 a one-shot effect is
                // used, where -1 is the platform's default amplitude.
                val mVibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

                if (Build.VERSION.SDK_INT >= 26) {
                    mVibrator.vibrate(VibrationEffect.createOneShot(150, -1))
                } else{
                    @Suppress("DEPRECATION")
                    mVibrator.vibrate(150)
                }
            }
        }
        // Started last, so every field the startup callbacks use is already set.
        InitiationTask(this).execute()
    }

    /**
     * Handles intents delivered to the running activity. A push reroute closes any status popup
     * and opens the orders screens, and a return from detailed history shows the visible fragment
     * again through replaceFragment.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // With a null intent both flags are null and neither branch runs; a missing extra reads as
        // false.
        val pushReroute: Boolean? = intent?.getBooleanExtra("PUSH_REROUTE_KEY", false)
        val fromDetailedHistory: Boolean? = intent?.getBooleanExtra("FROM_DETAILED_HISTORY", false)

        if (pushReroute == true) {
            // Removing the extra keeps the same intent from triggering the reroute again if it is
            // read later.
            intent?.removeExtra("PUSH_REROUTE_KEY")
            System.out.println("this happened onNewIntent")
            closeOrderReadyPopup()
            onPushReroute()
        }

        if (fromDetailedHistory == true) {
            intent?.removeExtra("FROM_DETAILED_HISTORY")

            // Re-show whichever fragment is currently visible, falling back to the map
            val prevMapFrag: Fragment? = supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG")
            val prevRestFrag: Fragment? =
                supportFragmentManager.findFragmentByTag("RESTAURANT_FRAG_TAG")
            val prevOrdersFrag: Fragment? =
                supportFragmentManager.findFragmentByTag("ORDERS_FRAG_TAG")
            val prevDetailsFrag: Fragment? =
                supportFragmentManager.findFragmentByTag("ORDER_DETAILS_FRAG_TAG")

            // The first visible fragment, checked in the order map, restaurant, orders, details,
            // is passed back to replaceFragment, which also refreshes the toolbar; when none is
            // visible, a new map is created.
            when {
                prevMapFrag != null && prevMapFrag.isVisible -> replaceFragment(
                    prevMapFrag,
                    "MAPS_FRAG_TAG",
                    ""
                )
                prevRestFrag != null && prevRestFrag.isVisible -> replaceFragment(
                    prevRestFrag,
                    "RESTAURANT_FRAG_TAG",
                    ""
                )
                prevOrdersFrag != null && prevOrdersFrag.isVisible -> replaceFragment(
                    prevOrdersFrag,
                    "ORDERS_FRAG_TAG",
                    ""
                )
                prevDetailsFrag != null && prevDetailsFrag.isVisible -> replaceFragment(
                    prevDetailsFrag,
                    "ORDER_DETAILS_FRAG_TAG",
                    ""
                )
                else -> replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
            }
        }
    }


    /**
     * Without connectivity, a popup offers a retry, which calls this method again, or closing the
     * app; with connectivity the answer arrives in checkEnvStatusResult.
     */
    private fun checkEnvStatus() {
        if (networkFunctions.checkConnectivity(this)) {
            networkFunctions.checkSkipEnvStatus(this)
        } else {
            twoButtonPopUp.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_palette_yellow_base
                )
            )
            twoButtonPopUp.popupTitle.text = getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_network_btn_left)
            twoButtonNotification(::checkEnvStatus, ::closeApp)
        }
    }

    /**
     * The status text is compared with its surrounding double quotes, so only the exact quoted
     * "up" continues to the version check. Any other valid answer shows a popup whose single
     * button closes the app, and an invalid answer offers to retry the status check.
     */
    override fun checkEnvStatusResult(isResultValid: Boolean, envStatus: String) {
        if (isResultValid) {
            if (envStatus == "\"up\"") {
                checkAppVersion()
            } else {
                oneButtonPopUp.popUpTitle.text = getString(R.string.notify_env_nok_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.notify_env_nok_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.notify_env_nok_btn)
                oneButtonNotification(::closeApp)
            }
        } else {
            twoButtonPopUp.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_palette_yellow_base
                )
            )
            twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
            twoButtonNotification(::checkEnvStatus, ::closeApp)
        }
    }


    private fun checkAppVersion() {
        networkFunctions.checkMyAppVersion(this)
    }

    /**
     * Compares the installed version with the server's minimum and latest versions after
     * unifyVersion turns each into an integer. For example, installed 10.2.0 (100200) against a
     * minimum of 10.1.0 (100100) and a latest of 10.12.5 (101205) passes the check and shows the
     * update button.
     */
    override fun checkAppVersionResult(isResultValid: Boolean, appInfo: MinAppInfo) {
        if (isResultValid) {
            val currentVersionInfo: PackageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
            val currentVersion = currentVersionInfo.versionName
            val minAppVersion = appInfo.appVersionMin
            val latestVersion = appInfo.appVersionLatest

            val currentVersionInt = unifyVersion(currentVersion)
            val minAppVersionInt = unifyVersion(minAppVersion)
            val latestVersionInt = unifyVersion(latestVersion)

            System.out.println("currentVersion: " + currentVersionInfo.versionName)
            System.out.println("currentVersionInt: " + currentVersionInt)
            System.out.println("minAppVersion: " + appInfo.appVersionMin)
            System.out.println("minAppVersionInt: " + minAppVersionInt)
            System.out.println("latestVersion: " + appInfo.appVersionLatest)
            System.out.println("latestVersionInt: " + latestVersionInt)

            // At or above the minimum the app moves on to initiateFragment, first adding the
            // optional update button if the version is below the latest; below the minimum only
            // the update popup is shown and initiateFragment is never reached.
            if (currentVersionInt >= minAppVersionInt) {

                // A newer optional version exists: show the update button
                if (currentVersionInt < latestVersionInt) {
                    updateAppNotificationBadge.visibility = View.VISIBLE
                    updateAppBtn.visibility = View.VISIBLE

                    // The handler opens appUrl with an ACTION_VIEW intent, so the system chooses
                    // the app that handles that link.
                    updateAppBtn.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(appInfo.appUrl)
                            startActivity(intent)
                        }
                    })
                }

                initiateFragment()

            } else {
                oneButtonPopUp.popUpTitle.text = getString(R.string.update_needed_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.update_needed_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.update_needed_btn)
                // The only button opens appUrl; nothing on this path moves on to the rest of
                // startup.
                oneButtonNotification {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(appInfo.appUrl)
                    startActivity(intent)
                }
            }
        } else {
            twoButtonPopUp.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_palette_yellow_base
                )
            )
            twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
            // A failed version request retries only the version check, not the status check.
            twoButtonNotification(::checkAppVersion, ::closeApp)
        }
    }


    /**
     * Starts the data loads: the link list always, cards and orders only when
     * GlobalVars.loggedInUser is non-empty, and the places last, whose answer goes to showPlaces
     * or getPlacesFailed.
     */
    private fun initiateFragment() {
        networkFunctions.getUrlLinks()
        if (!GlobalVars.loggedInUser.isNullOrEmpty()) {
            networkFunctions.getMyCards()
            networkFunctions.getMyOrders(this)
        }
        networkFunctions.getPlaces(this)
    }

    /**
     * A null or empty list leaves mapFragmentInvisible unchanged and still reaches the routing
     * below, and a pending push reroute takes priority over the normal start screen.
     */
    override fun showPlaces(places: List<RestInfoModel>?) {
        // This method is used to check how many places the app is part of to determine
        // if maps fragment needs to be opened or not.
        if (!places.isNullOrEmpty()) {
            // At least one place exist
            if (places.size == 2) {
                // app is part of only one place so automatically check into that place
                // store selected restaurant and palette parameters
                GlobalVars.selectedRestaurant = GlobalVars.skipPlaces[1].name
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
        // With GlobalVars.pushReroute set, the orders screens open first. Otherwise single-place
        // mode checks into the restaurant, after telling the server when a user name is stored,
        // and multi-place mode opens the map.
        if (GlobalVars.pushReroute) {
            onPushReroute()
        } else {
            if (mapFragmentInvisible) {
                val user = GlobalVars.loggedInUser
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
     * A retry reruns all of initiateFragment, so the links, cards and orders are requested again
     * along with the places.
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

    /**
     * "refunded" notifications open DetailedHistoryActivity with a slide animation and leave
     * GlobalVars.pushReroute unchanged. Every other category clears that flag and opens orders or
     * details with the current screen as the origin; the details screen and any unknown tag both
     * map to "fromMaps".
     */
    fun onPushReroute() {
        if (GlobalVars.notificationCategory == "refunded") {
            val intent = Intent(this, DetailedHistoryActivity::class.java)
            intent .putExtra("FROM_TO_DETAILED_HISTORY", "main")
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            GlobalVars.pushReroute = false
            val fragTag = GlobalVars.currentFragTag
            when (fragTag) {
                "RESTAURANT_FRAG_TAG" -> pushRerouteAction("fromRestaurants")
                "ORDERS_FRAG_TAG" -> pushRerouteAction("fromOrders")
                "MAPS_FRAG_TAG" -> pushRerouteAction("fromMaps")
                else -> pushRerouteAction("fromMaps")
            }
        }
    }

    /**
     * The details screen opens only when the selected QR code belongs to one of
     * GlobalVars.myOrders and the category needs a response; otherwise the orders list opens, so a
     * "preparing" push always lands on the list. Both screens slide in from the right.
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
     * The listed categories open the order details. "preparing", "closed", "refunded",
     * "cancelledComment" and any other value return false.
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

    /**
     * The small progress bar is hidden before checkIntoRestaurant shows the full-screen progress
     * view.
     */
    override fun onRestaurantCheckIn() {
        if (progressBar.visibility == View.VISIBLE) {
            progressBar.visibility = View.GONE
        }
        checkIntoRestaurant()
    }

    /**
     * The full progress view appears before the request. It stays up until replaceFragment's
     * delayed callback or doNothing hides it, and the stations answer arrives in onStationsReady.
     */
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
            // A retry calls this method again; the other button runs doNothing, which only hides
            // the progress view and leaves the current screen in place.
            twoButtonNotification(
                { checkIntoRestaurant() },
                { doNothing()  }
            )
        }
    }

    /**
     * Success alone is not enough: the selected restaurant's entry in GlobalVars.skipPlaces must
     * also hold at least one station before the restaurant screen opens. Both failure paths hide
     * the progress view and offer the same retry popup.
     */
    override fun onStationsReady(success: Boolean) {
        // check if server response is appropriate
        if (success) {
            // success
            // check that stations have been read
            val index = GlobalVars.skipPlaces.indexOfFirst{ it.name == GlobalVars.selectedRestaurant }
            // Precondition: GlobalVars.selectedRestaurant matches a name in skipPlaces, because
            // indexOfFirst returns -1 when nothing matches and indexing with -1 throws.
            val stations = GlobalVars.skipPlaces[index].stations
            if (stations.isNotEmpty()) {
                // The progress view stays visible until replaceFragment hides it 50 ms after the
                // transaction.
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

    /**
     * The popup appears only when GlobalVars.skipPlaces has exactly one entry; its button closes
     * the popup and turns the small progress bar back on through closeOneButtonPopup.
     */
    override fun onNoRestaurantsRegistered() {
        // there are no restaurants enabled so we will alert the user...
        if(GlobalVars.skipPlaces.size == 1) {
            // set the popup view 
            oneButtonPopUp.popUpTitle.text = getString(R.string.no_places_popup_title)
            oneButtonPopUp.popUpMessage.text = getString(R.string.no_places_popup_message)
            oneButtonPopUp.popUpButton.text = getString(R.string.no_places_popup_btn)
            
            oneButtonNotification{ closeOneButtonPopup() }
        }
    }

    /**
     * The origin is recorded so back and the Restaurant tab return to the restaurant screen.
     */
    override fun switchRestaurantToOrders() {
        fromToOrders = "fromRestaurants"
        replaceFragment(OrdersFragment(), "ORDERS_FRAG_TAG", "")
    }

    /**
     * The "fromOrders" origin makes the back button slide back to the orders list; the bottom
     * navigation sends that origin to the map instead.
     */
    override fun onOrderClick() {
        fromToOrderDetails = "fromOrders"
        replaceFragment(OrderDetailsFragment(), "ORDER_DETAILS_FRAG_TAG", "rightToLeft")
    }

    override fun orderProcessed() {
        updateBadges()
    }

    /**
     * Badges are recomputed after every successful fetch. A visible orders list or details screen
     * is rebuilt with a new instance, which replaceFragment swaps in by removing the old one;
     * details are left alone while the category is "closed". A failed fetch only logs.
     */
    override fun onOrdersReady(success: Boolean) {
        if(success) {
            updateBadges()
            // if we recieve OrdersReady, we want to refresh the current state, if it's one of 2 things
            // so it looks like something is happening in the background
            val ordersFragment = supportFragmentManager.findFragmentByTag("ORDERS_FRAG_TAG")
            val orderDetailsFragment = supportFragmentManager.findFragmentByTag("ORDER_DETAILS_FRAG_TAG")

            if(ordersFragment!=null && ordersFragment.isVisible) {
                // Orders Fragment is visible...
                // replace the current fragment
                replaceFragment(OrdersFragment(), "ORDERS_FRAG_TAG", "")
            }
            else if(orderDetailsFragment!=null && orderDetailsFragment.isVisible
                && GlobalVars.notificationCategory!="closed") {
                // refresh the orders
                replaceFragment(OrderDetailsFragment(), "ORDER_DETAILS_FRAG_TAG", "")

            }
        } else {
            println("main - failed to get orders")
        }
    }

    /**
     * This func determines what method to call when back button is called
     */
    private fun mainBackButtonClicked(){

        // get mapFrag if it exists
        val mapFrag = supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG")

        // Both lookups may be null; an added instance is reused so its state survives the return.
        val restaurantFrag = supportFragmentManager.findFragmentByTag("RESTAURANT_FRAG_TAG")

        if (GlobalVars.currentFragTag == "RESTAURANT_FRAG_TAG") {

            // The list has one entry per element of GlobalVars.newOrder, so any started order
            // brings up the confirmation popup below.
            var currentCart = GlobalVars.newOrder.map { p -> p.items }

          //if de order's items exist (Not empty ) else no items.

            if (currentCart.isNotEmpty()) {

                layoutFunctions.hideKeyboard(this, this.currentFocus)

            // set Left popup here
            twoButtonPopUp.setBackgroundColor(ContextCompat.getColor(this, R.color.color_palette_red_base))
            twoButtonPopUp.popupTitle.text = getString(R.string.logout_restaurant_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.logout_restaurant_message)
            twoButtonPopUp.rightButton.text = getString(R.string.logout_restaurant_right_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.logout_restaurant_left_btn)



            // In single-restaurant mode, confirming the exit runs the activity's default back
            // handling instead of opening the map.
            if(mapFragmentInvisible){
                twoButtonNotification(
                    {super.onBackPressed()},
                    BottomNavDoNothing(this)
                )
            }
            else{
                twoButtonNotification(
                    BottomNavGoToRootFragment(this),
                    BottomNavDoNothing(this)
                )
            }
            }
            else {
                // With an empty order, single-restaurant mode runs the default back handling and
                // then goToRootFragment as well; multi-place mode hides the keyboard before
                // goToRootFragment opens the map.
                if(mapFragmentInvisible){
                    super.onBackPressed()
                }else{
                    layoutFunctions.hideKeyboard(this, this.currentFocus)
                }
                 goToRootFragment()
            }

        }
        else if (GlobalVars.currentFragTag == "ORDERS_FRAG_TAG") {

            // Any other origin leaves the orders screen where it is.
            if (fromToOrders == "fromMaps") {
                if (mapFrag != null && mapFrag.isAdded) {
                    replaceFragment(mapFrag, "MAPS_FRAG_TAG", "")
                } else {
                    replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                }
            } else if (fromToOrders == "fromRestaurants") {
                if (restaurantFrag != null && restaurantFrag.isAdded) {
                    replaceFragment(restaurantFrag, "RESTAURANT_FRAG_TAG", "")
                } else {
                    replaceFragment(RestaurantFragment(), "RESTAURANT_FRAG_TAG", "")
                }
            }
        }
        else if (GlobalVars.currentFragTag == "ORDER_DETAILS_FRAG_TAG") {

            // From details, "fromMaps" and "fromRestaurants" return to those screens and reuse
            // added instances, while "fromOrders" opens a new orders list sliding in from the
            // left; any other value does nothing.
            if (fromToOrderDetails == "fromMaps") {
                if (mapFrag != null && mapFrag.isAdded) {
                    replaceFragment(mapFrag, "MAPS_FRAG_TAG", "")
                } else {
                    replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                }
            }
            else if (fromToOrderDetails == "fromRestaurants") {
                if (restaurantFrag != null && restaurantFrag.isAdded) {
                    replaceFragment(restaurantFrag, "RESTAURANT_FRAG_TAG", "")
                } else {
                replaceFragment(RestaurantFragment(), "RESTAURANT_FRAG_TAG", "")
                           }
                          }
            else if(fromToOrderDetails == "fromOrders") {
                replaceFragment(OrdersFragment(), "ORDERS_FRAG_TAG", "leftToRight")
            }
        }
    }

    /**
     * Only the map passes the system back press through; every other screen gets the same handling
     * as the toolbar back button.
     */
    override fun onBackPressed() {
        if (GlobalVars.currentFragTag == "MAPS_FRAG_TAG") {
            super.onBackPressed()
        } else {
            mainBackButtonClicked()
        }
    }

    /**
     * This function clears the new order and makes the MapsFragment the current fragment
     */
    fun goToRootFragment() {
        // A new empty list replaces the current order, so everything collected in the restaurant
        // is dropped before the map opens.
        GlobalVars.newOrder = ArrayList<NewOrderModel>()

        val mapFrag = supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG") //fetch Maps Frag
        if (mapFrag != null && mapFrag.isAdded) {
            replaceFragment(mapFrag, "MAPS_FRAG_TAG", "leftToRight")

        } else {
            replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "leftToRight")
        }
        // The progress view is hidden at once here, and replaceFragment hides it again after 50
        // ms.
        mainProgressView.visibility = View.GONE
    }

    /**
     * This fun is receive fragments and places them on the activity
     */
    fun replaceFragment(fragment: Fragment, fragTag: String, direction: String) {

        //when / <-> switch/jump
        when(fragTag){
            "RESTAURANT_FRAG_TAG", "MAPS_FRAG_TAG" -> {
                // The tab of the screen being shown is made checkable and the other tab not, so
                // only that tab can appear selected; tags outside these four leave the flags
                // untouched.
                bottomNavView.menu.findItem(R.id.restaurantIcon).isCheckable = true
                bottomNavView.menu.findItem(R.id.ordersIcon).isCheckable = false
            }
            "ORDERS_FRAG_TAG", "ORDER_DETAILS_FRAG_TAG" -> {
                bottomNavView.menu.findItem(R.id.restaurantIcon).isCheckable = false
                bottomNavView.menu.findItem(R.id.ordersIcon).isCheckable = true
            }
        }




        // Looked up before the transaction so the loop below can tell the orders screens apart
        // from the others.
        val ordersFragment = supportFragmentManager.findFragmentByTag("ORDERS_FRAG_TAG")
        val ordersDetailsFragment = supportFragmentManager.findFragmentByTag("ORDER_DETAILS_FRAG_TAG")


        val trans = supportFragmentManager.beginTransaction()
        // "leftToRight" slides the new screen in from the left and "rightToLeft" from the right;
        // any other direction, such as the empty string, switches without animation.
        if(direction=="leftToRight"){
            trans.setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        } else if (direction == "rightToLeft"){
            trans.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
        }
        // Every other added fragment is hidden, except the orders list and details, which are
        // removed. For example, going from orders to an added map removes the orders fragment,
        // hides the restaurant and shows the map, so the map and restaurant keep their state while
        // the order screens do not.
        val fragments = supportFragmentManager.fragments //getting all fragment in list

        for (frag in fragments) { //show the frgmnt that needed; remove the orders fragments and hide all others

            // The target is skipped so that a reused fragment is not hidden or removed in the same
            // transaction that shows it; fragments that are not added have nothing to hide.
            if (frag === fragment || !(frag.isAdded)) continue //if the frgmnt is the same we dont want to change / & if frgmnt.isAdded is false there is nothing to hide or remove

            if (frag === ordersFragment || frag === ordersDetailsFragment)
                trans.remove(frag)
            else {
                trans.hide(frag)
            }
        }

        // An added fragment is only shown again; a new one is added with its tag, which is how the
        // later findFragmentByTag lookups find it.
        if(fragment.isAdded){
            trans.show(fragment)
        } else {
            trans.add(R.id.main_layout, fragment, fragTag)
        }

        trans.commitAllowingStateLoss() // There are certain situations in which you might want to commit a fragment transaction such as an item click listener, but
                                // you are not sure that the fragment's activity will still exist by the time you call commit.
                                // In that situation, use commitAllowingStateLoss(). This removes the restriction that you have to commit the transaction before onSaveInstanceState()
                                // or else have your app crash or have the app drop the commit without you knowing about it. You should use this method with extreme caution because
                                // the Fragment's UI is not guaranteed to restore in a predictable way.

        Handler().postDelayed({

            // Runs on the main thread 50 ms after the commit; this is where the progress view is
            // hidden, so every screen switch ends with it gone.
            setupAppToolBar(fragTag)
            mainProgressView.visibility = View.GONE

        }, 50)
    }

    private fun setupAppToolBar(fragTag : String) // Sets up the appToolBar for the given fragment
    {
        // The map and restaurant screens use a black bar with white icons, and the orders screens
        // an appPrimary bar with black icons. The back button shows only on details, and on the
        // restaurant when the map is in use; other tags leave the bar unchanged.
        when (fragTag)
        {
            "MAPS_FRAG_TAG" -> {
                mainBackButton.visibility = View.INVISIBLE
                mainBackButton.isEnabled = false
                appToolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
                sideMenuButton.setColorFilter(ContextCompat.getColor(this, R.color.white))
                appToolBarTitle.setTextColor(ContextCompat.getColor(this, R.color.white))
                appToolBarTitle.text = getString(R.string.top_title_map)
            }
            "RESTAURANT_FRAG_TAG" -> {
                if(mapFragmentInvisible) { //Invisible map fragment page loaded
                    mainBackButton.visibility = View.INVISIBLE
                    mainBackButton.isEnabled = false
                    appToolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
                    sideMenuButton.setColorFilter(ContextCompat.getColor(this, R.color.white))
                    appToolBarTitle.setTextColor(ContextCompat.getColor(this, R.color.white))
                    appToolBarTitle.text = GlobalVars.selectedRestaurant
                } else { //Rest of the restaurant page loaded
                    mainBackButton.visibility = View.VISIBLE
                    mainBackButton.isEnabled = true
                    appToolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
                    sideMenuButton.setColorFilter(ContextCompat.getColor(this, R.color.white))
                    mainBackButton.setColorFilter(ContextCompat.getColor(this, R.color.white))
                    appToolBarTitle.setTextColor(ContextCompat.getColor(this, R.color.white))
                    appToolBarTitle.text = GlobalVars.selectedRestaurant
                }
            }
            "ORDERS_FRAG_TAG" -> {
                mainBackButton.visibility = View.INVISIBLE
                mainBackButton.isEnabled = false
                appToolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.appPrimary))
                sideMenuButton.setColorFilter(ContextCompat.getColor(this, R.color.black))
                appToolBarTitle.setTextColor(ContextCompat.getColor(this, R.color.black))
                appToolBarTitle.text = getString(R.string.top_title_orders)
            }
            "ORDER_DETAILS_FRAG_TAG" -> {
                mainBackButton.visibility = View.VISIBLE
                mainBackButton.isEnabled = true
                appToolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.appPrimary))
                sideMenuButton.setColorFilter(ContextCompat.getColor(this, R.color.black))
                mainBackButton.setColorFilter(ContextCompat.getColor(this, R.color.black))
                appToolBarTitle.setTextColor(ContextCompat.getColor(this, R.color.black))
                appToolBarTitle.text = getString(R.string.top_title_orders)
            }
        }
    }

    /**
     * The menu slides by minus its measured width while the cover fades to 0.7 over 250 ms; while
     * sideNavViewWidth is still 0, the slide has no distance.
     */
    private fun sideMenuButtonClicked() {
        layoutFunctions.hideKeyboard(this@MainActivity, currentFocus) // Hide keyboard

        // Set before the animation starts, so dispatchTouchEvent already checks touches made
        // during the slide.
        this.isSideBarOpen = true

        // Make the side menu and the cover behind it catch touches again
        sideNavView.isClickable = true
        blurCover.isClickable = true

        val slideAnimator = ObjectAnimator.ofFloat(sideNavView, "translationX", -sideNavViewWidth.toFloat()) // Side menu slide in from right
        val blurAnimator = ValueAnimator.ofFloat(0f, 0.7f) // Blur in

        blurAnimator.addUpdateListener {
            val updatedAnimationValue = it.animatedValue as Float
            blurCover.alpha = updatedAnimationValue
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(slideAnimator, blurAnimator)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250 // Animation duration
        animatorSet.start()
    }

    /**
     * The menu returns to translation 0 and the cover fades from 0.7 to 0 over 250 ms. The flags
     * reset at once rather than when the animation ends, so the next touch is handled normally
     * while the menu is still sliding away.
     */
    private fun closeSideMenu() {
        val slideAnimator = ObjectAnimator.ofFloat(sideNavView, "translationX", 0f) // Side menu slide out to right
        val blurAnimator = ValueAnimator.ofFloat(0.7f, 0f) // Blur out

        blurAnimator.addUpdateListener {
            val updatedAnimationValue = it.animatedValue as Float
            blurCover.alpha = updatedAnimationValue
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(slideAnimator, blurAnimator)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250 // Animation duration
        animatorSet.start()

        isSideBarOpen = false
        isOutsideClicked = false

        blurCover.isClickable =  false
    }

    /**
     * With the menu open, a touch that starts outside is passed on at ACTION_DOWN. Its ACTION_UP
     * outside the menu bounds sets isOutsideClicked, falls through to the end, closes the menu and
     * is consumed, while a release inside is passed on. With the menu closed, every release goes
     * straight through.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null)
        {
            if (ev.action == MotionEvent.ACTION_UP)
            {
                if(isSideBarOpen)
                {
                    // The menu's bounds are built from its on-screen position plus its current
                    // width and height.
                    val sideNavCoors = IntArray(2)
                    sideNavView.getLocationOnScreen(sideNavCoors)
                    val rectSideNavCoors = Rect(sideNavCoors[0], sideNavCoors[1], sideNavCoors[0] + sideNavView.width, sideNavCoors[1] + sideNavView.height)
                    if (!rectSideNavCoors.contains(ev.x.toInt(), ev.y.toInt())) {
                        isOutsideClicked = true
                    }
                }
                else
                {
                    return super.dispatchTouchEvent(ev) // Side bar closed, handle the touch normally
                }
            }
            else if (ev.action == MotionEvent.ACTION_DOWN) // A new touch resets the outside touch status
            {
                if(isOutsideClicked)
                {
                    isOutsideClicked = false
                    return super.dispatchTouchEvent(ev)
                }
            }
            else if (ev.action == MotionEvent.ACTION_MOVE)
            {
                if(isOutsideClicked)
                {
                    return super.dispatchTouchEvent(ev)
                }
            }
        }
        return if (isOutsideClicked) {
            closeSideMenu()
            true // A touch outside the side bar closes it and is consumed
        }
        else {
            super.dispatchTouchEvent(ev) // Enable touch events if the user clicked inside the sidebar
        }
    }

    /**
     * The result is handed on only to the restaurant or map fragment, whichever matches the
     * current tag; a fragment that is not found receives nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Forward the result to the fragment currently shown
        val mapFrag = supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG")
        val restaurantFrag = supportFragmentManager.findFragmentByTag("RESTAURANT_FRAG_TAG")
        if (GlobalVars.currentFragTag == "RESTAURANT_FRAG_TAG")
        {
            if(restaurantFrag!=null)
            {
                restaurantFrag.onActivityResult(requestCode, resultCode, data)
            }
        }
        else if (GlobalVars.currentFragTag == "MAPS_FRAG_TAG")
        {
            if(mapFrag!=null)
            {
                mapFrag.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Request code passed to the Play services error dialog.
     */
    private val PLAY_SERVICES_RESOLUTION_REQUEST = 0
    /**
     * When Play services are unavailable, a user-fixable error shows the library's resolution
     * dialog and any other error finishes the activity; both cases return false.
     */
    private fun checkPlayServices(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)

        return if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show()
            } else {
                println("This device is not supported.")
                finish()
            }
            false
        } else {
            true
        }
    }

    /**
     * Marks the activity as in front, closes a side menu left open, registers the receiver and,
     * when a user name is stored, refreshes the orders, whose answer updates the badges in
     * onOrdersReady.
     */
    override fun onResume() {
        super.onResume()

        GlobalVars.mainIsInFront = true

        // Close the side bar if it was left open
        if(isSideBarOpen)
            closeSideMenu()
        // Registered on every resume and removed on every pause, so the receiver is attached only
        // while the activity is in front.
        registerReceiver(messageReceiver, IntentFilter("MAIN_FRAG_INTENT"))

        if(!GlobalVars.loggedInUser.isNullOrEmpty()) // Only fetch orders for a logged in user
            networkFunctions.getMyOrders(this)
    }

    /**
     * Clears the in-front flag and removes the receiver added in onResume; broadcasts sent while
     * the activity is paused are not handled here.
     */
    override fun onPause() {
        super.onPause()

        GlobalVars.mainIsInFront = false

        unregisterReceiver(messageReceiver)
        //Hide the keyboard
        layoutFunctions.hideKeyboard(this, currentFocus)
    }

    // Payment
    override fun orderPlaced() {
        // A placed order changes the counts, so the Orders tab badges are recomputed.
        updateBadges()
    }

    // Turns a version string with three dot separated numbers into a single integer, each number padded to two digits
    private fun unifyVersion(version: String): Int
    {
        // Needs at least two dots: the first part runs to the first dot, the third starts after
        // the last dot, and the middle is everything in between. One-digit second and third parts
        // get a leading 0, so "10.2.0" gives "10" + "02" + "00" = 100200. With one dot or none the
        // substring calls throw, and non-digit characters make toInt throw.
        var versionNorm: String
        var posFirstDot: Int = -1
        var posSecondDot: Int = -1
        var thirdIntDigitEnd: Int = -1

        //Iterate from beginning of string
        for (i in 0 until version.length) {
            if (version[i] == '.') {
                posFirstDot = i
                break
            }
        }
        //Iterate from last characters of string
        for (i in version.length - 1 downTo 0) {
            if (version[i] == '.') {
                posSecondDot = i
                break
            }
        }
        thirdIntDigitEnd = version.lastIndex

        var firstNumber = version.substring(0, posFirstDot)
        var secondNumber = version.substring(posFirstDot + 1, posSecondDot)
        var thirdNumber = version.substring(posSecondDot + 1, thirdIntDigitEnd + 1)
        if(firstNumber.length==1)
            firstNumber+="0"
        if(secondNumber.length==1)
        {
            secondNumber = if(secondNumber == "0")
                "00"
            else
                "0$secondNumber"
        }
        if(thirdNumber.length==1)
        {
            thirdNumber = if(thirdNumber == "0")
                "00"
            else
                "0$thirdNumber"
        }
        versionNorm = firstNumber + secondNumber + thirdNumber

        return versionNorm.toInt()
    }

    /**
     * Reads the menu view as the bottom navigation's first child and the Orders item as the menu's
     * second child. The badge layouts are inflated against the menu view without being attached,
     * so they get layout params but have no parent until updateBadges adds them.
     */
    private fun initializeBadges() {
        bottomNavMenuView = bottomNavView.getChildAt(0) as BottomNavigationMenuView
        bottomNavOrdersItem = bottomNavMenuView.getChildAt(1)  as BottomNavigationItemView // 1 is the Orders tab
        val context = this

        val inflater = LayoutInflater.from(context)

        notificationBadgeYellow = inflater.inflate(R.layout.view_tabbar_badge_yellow, bottomNavMenuView, false)
        notificationBadge1 = inflater.inflate(R.layout.view_tabbar_badge_1, bottomNavMenuView, false)
        notificationBadge2 = inflater.inflate(R.layout.view_tabbar_badge_2, bottomNavMenuView, false)

        badgeViewYellow = notificationBadgeYellow.findViewById<View>(R.id.notification_badge_yellow)
        // Badge sizes go through setViewDimensByHeightRef, and the left margins place each badge
        // within the tab, with the second text badge further right than the first.
        layoutFunctions.setViewDimensByHeightRef(badgeViewYellow, 6, 6)
        layoutFunctions.setMargins(context, badgeViewYellow, 14,0,0,0)
        badgeTextView1 = notificationBadge1.findViewById<TextView>(R.id.notification_badge_text_1)
        layoutFunctions.setViewDimensByHeightRef(badgeTextView1, 18, 18)
        layoutFunctions.setMargins(context, badgeTextView1, 10,0,0,0)
        badgeTextView2 = notificationBadge2.findViewById<TextView>(R.id.notification_badge_text_2)
        layoutFunctions.setViewDimensByHeightRef(badgeTextView2, 18, 18)
        layoutFunctions.setMargins(context, badgeTextView2, 20,0,0,0)


        // With !! a missing drawable fails here, during setup, rather than when a badge is first
        // shown.
        attentionBadgeBg = ContextCompat.getDrawable(context, R.drawable.bg_notification_red_badge)!!
        readyBadgeBg = ContextCompat.getDrawable(context, R.drawable.bg_notification_green_badge)!!

    }

    /**
     * Rebuilds the Orders tab badges from GlobalVars.myBadges. Cancelled 1, ready 2 and not ready
     * 0 give a red "!" and a green "2"; ready 3 alone gives one green "3"; any not-ready count
     * adds the yellow dot. When all four counts are 0 and the category is neither "refunded" nor
     * "closed", the system notifications are cleared and the status popup closes.
     */
    private fun updateBadges() {
        var isAttention = 0
        var isReady = 0
        // Each badge is detached first so it is attached at most once, because adding a view that
        // already has a parent throws.
        if (bottomNavOrdersItem.indexOfChild(notificationBadgeYellow) != -1) {
            bottomNavOrdersItem.removeView(notificationBadgeYellow)
        }
        if (bottomNavOrdersItem.indexOfChild(notificationBadge1) != -1) {
            bottomNavOrdersItem.removeView(notificationBadge1)
        }
        if (bottomNavOrdersItem.indexOfChild(notificationBadge2) != -1) {
            bottomNavOrdersItem.removeView(notificationBadge2)
        }
        if (GlobalVars.myBadges.cancelledBadges != 0 || GlobalVars.myBadges.modifiedBadges != 0) {
            isAttention = 1
        }
        if (GlobalVars.myBadges.readyBadges != 0) {
            isReady = 1
        }
        if (GlobalVars.myBadges.notReadyBadges > 0) {
            bottomNavOrdersItem.addView(notificationBadgeYellow)
        }
        if (isAttention == 1 && isReady ==1) {
            badgeTextView1.background = attentionBadgeBg
            badgeTextView2.background = readyBadgeBg
            badgeTextView1.text = "!"
            badgeTextView2.text = GlobalVars.myBadges.readyBadges.toString()
            bottomNavOrdersItem.addView(notificationBadge1)
            bottomNavOrdersItem.addView(notificationBadge2)
        } else if (isAttention == 1) {
            badgeTextView1.background = attentionBadgeBg
            badgeTextView1.text = "!"
            bottomNavOrdersItem.addView(notificationBadge1)
        } else if (isReady == 1) {
            badgeTextView1.background = readyBadgeBg
            badgeTextView1.text = GlobalVars.myBadges.readyBadges.toString()
            bottomNavOrdersItem.addView(notificationBadge1)
        }
        if (GlobalVars.myBadges.cancelledBadges + 0 +
            GlobalVars.myBadges.readyBadges + GlobalVars.myBadges.modifiedBadges + GlobalVars.myBadges.notReadyBadges == 0) {
            if (GlobalVars.notificationCategory != "refunded" &&
                GlobalVars.notificationCategory != "closed") {
                clearNotifications()
                println("this happened updateBadges")
                closeOrderReadyPopup()
            }
        }


    }

    /**
     * Cancels every notification this app has posted, not only those about orders.
     */
    fun clearNotifications() {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }


    /**
     * setUpHeights returns the popup height, and the popup moves up by that amount while the cover
     * fades to 0.7 over 250 ms; the cover becomes clickable and focusable so taps behind the popup
     * land on it.
     */
    private fun orderStatusPopUpAction() {
        blurCover.isClickable = true
        blurCover.isFocusable = true
        val popUpHeight: Int = orderStatusPopUp.setUpHeights()
        val popupAnimation = ObjectAnimator.ofFloat(orderStatusPopUp, "translationY", -popUpHeight.toFloat())
        val fadeAnimation = ValueAnimator.ofFloat(0f, 0.7f)
        fadeAnimation.addUpdateListener { updatedAnimation ->
            val alphaValue = updatedAnimation.animatedValue as Float
            blurCover.alpha = alphaValue
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(popupAnimation, fadeAnimation)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250
        animatorSet.start()


        // Tapping the cover closes the popup; the popup button also reroutes to the order.
        blurCover.setOnClickListener{
            closeOrderReadyPopup()
        }

        orderStatusPopUp.popUpButton.setOnClickListener(OrderStatusPopUpClick(this))
    }

    /**
     * Called after cancellations, on a push reroute, when all badge counts reach zero, and on a
     * cover tap. The cover listener is removed first so a later tap does not run it again; then
     * the popup returns to translation 0 and the cover fades out.
     */
    fun closeOrderReadyPopup() {
        blurCover.setOnClickListener(null)
        val translateAnimator = ObjectAnimator.ofFloat(orderStatusPopUp, "translationY", 0f)
        val alphaAnimator = ValueAnimator.ofFloat(0.7f, 0f)
        alphaAnimator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            blurCover.alpha = alpha
        }
        val animationGroup = AnimatorSet()
        animationGroup.playTogether(translateAnimator, alphaAnimator)
        animationGroup.interpolator = DecelerateInterpolator()
        animationGroup.duration = 250
        animationGroup.start()
        blurCover.isClickable = false
        blurCover.isFocusable = false
    }

    /**
     * Hides the small progress bar, makes the cover take taps, and slides the popup up by the
     * height from setUpHeights; this method attaches no listener to the cover itself.
     */
    private fun oneButtonNotification(listener: () -> Unit) {
        this.progressBar.visibility = View.GONE
        blurCover.isClickable = true
        blurCover.isFocusable = true
        val layout = oneButtonPopUp
        val height = layout.setUpHeights()
        val translateAnimator = ObjectAnimator.ofFloat(layout, "translationY", -height.toFloat())
        val alphaAnimator = ValueAnimator.ofFloat(0f, 0.7f)
        alphaAnimator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            blurCover.alpha = alpha
        }
        val animationGroup = AnimatorSet()
        animationGroup.playTogether(translateAnimator, alphaAnimator)
        animationGroup.interpolator = DecelerateInterpolator()
        animationGroup.duration = 250
        animationGroup.start()
        // The button fades, and the listener runs once its opacity is restored.
        this.oneButtonPopUp.popUpButton.setOnClickListener(OneButtonNotificationClick(this, listener))
    }

    /**
     * Slides the popup back and fades the cover out, then turns the small progress bar back on,
     * which oneButtonNotification had hidden.
     */
    private fun closeOneButtonPopup() {

        val layout: LinearLayout = oneButtonPopUp
        val translateAnimator = ObjectAnimator.ofFloat(layout, "translationY", 0f)
        val alphaAnimator = ValueAnimator.ofFloat(0.7f, 0f)
        alphaAnimator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            blurCover.alpha = alpha
        }
        val animationGroup = AnimatorSet()
        animationGroup.playTogether(translateAnimator, alphaAnimator)
        animationGroup.interpolator = DecelerateInterpolator()
        animationGroup.duration = 250
        animationGroup.start()
        this.progressBar.visibility = View.VISIBLE
        blurCover.isClickable = false
        blurCover.isFocusable = false
    }

    /**
     * Uses the full progress view, with its spinner hidden, as the backdrop instead of the dimming
     * cover, and slides the popup up by its measured height over 250 ms; callers set the colour
     * and texts before calling.
     */
    private fun twoButtonNotification(rightListener: () -> Unit, leftListener: () -> Unit) {
        this.progressBar.visibility = View.GONE
        this.mainProgressView.visibility = View.VISIBLE
        this.mainProgressBar.visibility = View.GONE
        val layout = twoButtonPopUp
        val height = layout.setUpHeights()
        // Kotlin's Ref.ObjectRef is a mutable box; both click handlers receive this same box,
        // which holds the popup's current animator.
        val notificationAnimator = Ref.ObjectRef<ObjectAnimator>()
        notificationAnimator.element = ObjectAnimator.ofFloat(layout, "translationY", -height.toFloat())
        notificationAnimator.element.interpolator = DecelerateInterpolator()
        notificationAnimator.element.duration = 250
        notificationAnimator.element.start()
        // Both buttons slide the popup back out, show the progress, reset the popup and then run
        // their action. Each click replaces the shared animator with a new slide back to 0.
        this.twoButtonPopUp.rightButton.setOnClickListener(TwoButtonRightClick(this, notificationAnimator, rightListener))
        this.twoButtonPopUp.leftButton.setOnClickListener(TwoButtonLeftClick(this, notificationAnimator, leftListener))
    }

    /**
     * Serves as the cancel action of the retry popups: it leaves the current screen in place and
     * only hides the progress view that twoButtonNotification showed.
     */
    fun doNothing() {
        this.mainProgressView.visibility = View.GONE
    }

    /**
     * Finishes the activity and removes its task from the recent-apps list.
     */
    private fun closeApp() {
        this.finishAndRemoveTask()
    }
}
