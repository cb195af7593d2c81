package com.tortevik.skip.android.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.tortevik.skip.android.R
import com.tortevik.skip.android.activities.onboarding.RegisterEmailActivity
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
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : BaseActivity(), SkipAPI.IMyOrdersListener,
    RestaurantFragment.IRestaurantFragmentListener,
    MapsFragment.IMapsFragmentListener, OrdersFragment.IOrdersFragmentListener,
    OrderDetailsFragment.IOrderDetailsFragmentListener,
    SkipAPI.IGetPlacesListener, SkipAPI.ICheckAppVersionListener,
    SkipAPI.ICheckEnvStatusListener, SkipAPI.IGetStationsListener {
    private val layoutFunctions = LayoutFunctions()
    private val networkFunctions = SkipAPI()

    private lateinit var mainLayout: ConstraintLayout
    lateinit var appToolBar: RelativeLayout
    lateinit var appToolBarTitle: TextView
    private lateinit var blurCover: FrameLayout
    lateinit var bottomNavView: BottomNavigationView
    lateinit var sideMenuButton: ImageButton
    lateinit var mainBackButton: ImageButton
    private lateinit var sideNavView: RelativeLayout
    private var screenWidth = 0
    private var screenDensity = 0f
    private lateinit var sideNavCloseButton: ImageButton
    private lateinit var myProfileButton: RelativeLayout
    private lateinit var myProfileImage: ImageView
    private lateinit var myProfileText: TextView
    private lateinit var historyButton: RelativeLayout
    private lateinit var historyImage: ImageView
    private lateinit var historyText: TextView
    private lateinit var contactUsButton: RelativeLayout
    private lateinit var contactUsImage: ImageView
    private lateinit var contactUsText: TextView
    lateinit var updateAppNotificationBadge: TextView
    private lateinit var updateAppBtn: RelativeLayout
    private lateinit var updateAppImage: TextView
    private lateinit var updateAppText: TextView
    private lateinit var appVersionText: TextView
    lateinit var oneButtonPopUp: OneButtonPopUp
    lateinit var twoButtonPopUp: TwoButtonPopUp
    private lateinit var progressBar: ProgressBar
    lateinit var mainProgressView: RelativeLayout
    lateinit var mainProgressBar: ProgressBar
    private lateinit var orderStatusPopUp: OneButtonPopUp
    private lateinit var messageReceiver: BroadcastReceiver

    /**
     * Does no background work and exists only to reach onPostExecute on the main thread after
     * onCreate returns. The Handler then posts checkEnvStatus one more step later, so the check
     * runs after every view below has been bound. It holds a strong reference to the activity
     * until it finishes.
     */
    private class InitiationTask(val parent: MainActivity) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            val handler = Handler()
            handler.post {
            parent.checkEnvStatus() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Push messaging is set up before any view is bound.
        networkFunctions.setUpFCM(this)
        // Width and density are read once here. They are not re-read after a configuration change
        // inside this instance.
        screenWidth = this.resources.displayMetrics.widthPixels
        screenDensity = this.resources.displayMetrics.density
        mainLayout = findViewById(R.id.main_layout)
        blurCover = findViewById(R.id.blurCover)
        appToolBar = findViewById(R.id.mainHeader)
        // This stores the toolbar height in GlobalVars, and the side menu button below copies it
        // as its own height. It has to run before that assignment or the button gets the previous
        // value.
        GlobalVars.appToolBarHeight = layoutFunctions.setViewHeight(appToolBar, 64)
        appToolBarTitle = findViewById(R.id.titleText)
        layoutFunctions.setViewHeight(appToolBarTitle, 28)
        appToolBarTitle.text = getString(R.string.top_title_map)
        bottomNavView = findViewById(R.id.bottom_nav_view)
        // The listener is attached before the checkable flags are set. Only the restaurant item
        // can show as selected, and the orders item never stays highlighted.
        bottomNavView.setOnNavigationItemSelectedListener(bottomNavItemSelectedListener)
        bottomNavView.menu.findItem(R.id.restaurantIcon).isCheckable = true
        bottomNavView.menu.findItem(R.id.ordersIcon).isCheckable = false
        GlobalVars.bottomNavViewHeight = layoutFunctions.setViewHeight(bottomNavView, 80)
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
        // The update badge and the update menu row both start hidden.
        updateAppNotificationBadge.visibility = View.GONE
        mainBackButton = findViewById(R.id.main_back_button)
        // INVISIBLE rather than GONE keeps the button's 64-dp slot in the toolbar, so the title
        // does not shift when the button appears.
        mainBackButton.visibility = View.INVISIBLE
        layoutFunctions.setViewWidth(this, mainBackButton, 64)
        layoutFunctions.setPadding(this, mainBackButton, 20, 20, 20, 20)
        mainBackButton.setOnClickListener { mainBackButtonClicked() }

        sideNavView = findViewById(R.id.side_nav_view)
        layoutFunctions.setViewWidth(this, sideNavView, 275)
        // Record the side menu width once it has been measured
        sideNavView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the width is recorded once on the first
                // layout pass. Before that pass measuredWidth is still 0, which is why the width
                // is not read directly after setViewWidth.
                sideNavView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                setSideNavViewWidth(sideNavView.measuredWidth)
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
            // A null or empty logged-in user is treated as signed out and sent to email
            // registration instead of the profile.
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
        updateAppBtn.visibility = View.GONE
        updateAppImage = findViewById(R.id.largeNotificationBadge)
        layoutFunctions.setViewDimens(this, updateAppImage, 24, 24)
        layoutFunctions.setMargins(this, updateAppImage, 2, 0, 0, 0)
        updateAppText = findViewById(R.id.updateAppText)
        layoutFunctions.setMargins(this, updateAppText, 16, 0, 0, 0)
        appVersionText = findViewById(R.id.app_version_text)
        layoutFunctions.setViewHeight(appVersionText, 32)
        layoutFunctions.setMargins(this, appVersionText, 16, 0, 16, 8)
        // The version name comes from the installed package, so the menu text always matches the
        // build that is running.
        val appVersion = packageManager.getPackageInfo(packageName, 0).versionName
        appVersionText.text = getString(R.string.app_version, appVersion)
        oneButtonPopUp = findViewById(R.id.main_one_button_popup)
        twoButtonPopUp = findViewById(R.id.main_two_button_popup)
        progressBar = findViewById(R.id.main_progress_bar)
        mainProgressView = findViewById(R.id.main_progress_view)
        mainProgressBar = findViewById(R.id.main_progress_view_bar)
        orderStatusPopUp = findViewById(R.id.order_ready_popup)

        // Refreshes the orders and shows the popup matching the received notification category
        messageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                // This requests a fresh order list, but the "ready" branch below reads
                // GlobalVars.myOrders as it stands when this handler runs.
                networkFunctions.getMyOrders(this@MainActivity)
                // These tags must match the ones the fragments were added with, or the lookup
                // returns null and no popup is shown.
                val mapsFragment = supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG")
                val restaurantFragment = supportFragmentManager.findFragmentByTag("RESTAURANT_FRAG_TAG")
                val orderDetailsFragment = supportFragmentManager.findFragmentByTag("ORDER_DETAILS_FRAG_TAG")

                // The category comes from GlobalVars, not from the received intent, so it must be
                // set before the broadcast is sent. An unknown category shows no popup but still
                // vibrates.
                when(GlobalVars.notificationCategory) {
                    "preparing" -> {
                        // Progress popups only appear over the map or restaurant screen. On any
                        // other screen the broadcast only refreshes orders and vibrates.
                        if ((mapsFragment != null && mapsFragment.isVisible) ||
                            (restaurantFragment != null && restaurantFragment.isVisible)) {
                            // If both fragments report visible, the map wins.
                            if (mapsFragment != null && mapsFragment.isVisible) {
                                setFromToOrders("fromMaps")
                            } else if (restaurantFragment != null && restaurantFragment.isVisible) {
                                setFromToOrders("fromRestaurants")
                                // This cast assumes the fragment under "RESTAURANT_FRAG_TAG" is
                                // always a RestaurantFragment, or it throws ClassCastException.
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
                            val ordersSize = GlobalVars.myOrders.size
                            var stationName = ""
                            var restaurant = ""
                            var tableService = 0
                            var tableNumber = 0
                            // The loop does not stop early, so if several orders share the
                            // selected QR code, the last one wins. With no match the values stay
                            // empty and 0, which selects the non-table message with empty station
                            // and restaurant text.
                            for (o in 0 until ordersSize) {
                                if (GlobalVars.myOrders[o].qrCode == GlobalVars.selectedQrCode) {
                                    stationName = GlobalVars.myOrders[o].station
                                    restaurant = GlobalVars.myOrders[o].restaurantId
                                    tableService = GlobalVars.myOrders[o].tableService
                                    tableNumber = GlobalVars.myOrders[o].tableNumber
                                }
                            }

                            if (mapsFragment != null && mapsFragment.isVisible) {
                                setFromToOrderDetails("fromMaps")
                            } else if (restaurantFragment != null && restaurantFragment.isVisible) {
                                setFromToOrderDetails("fromRestaurants")
                                if ((restaurantFragment as RestaurantFragment).notificationIsUp) {
                                    restaurantFragment.closeNotificationFromMain()
                                }
                                layoutFunctions.hideKeyboard(this@MainActivity, this@MainActivity.currentFocus)
                            }
                            orderStatusPopUp.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.okColor))
                            orderStatusPopUp.popUpTitle.text = this@MainActivity.getString(R.string.order_ready_popup_title)
                            orderStatusPopUp.popUpButton.text = this@MainActivity.getString(R.string.order_ready_popup_btn)

                            // Only a tableService of exactly 1 uses the table-number message. Any
                            // other value falls back to the station message.
                            if (tableService == 1) {
                                orderStatusPopUp.popUpMessage.text = this@MainActivity.getString(R.string.order_ready_popup_message_table_service, tableNumber, restaurant)
                            } else {
                                orderStatusPopUp.popUpMessage.text = this@MainActivity.getString(R.string.order_ready_popup_message, stationName, restaurant)
                            }

                            orderStatusPopUpAction()
                        }
                    }
                    "cancelledOutOfStock", "cancelledClosing", "cancelledComment", "cancelledOther" -> {
                        // Cancellations close the status popup no matter which screen is visible.
                        // The restaurant notification is closed only when that fragment is
                        // showing.
                        closeOrderReadyPopup()
                        if (restaurantFragment != null && restaurantFragment.isVisible) {
                            if ((restaurantFragment as RestaurantFragment).notificationIsUp) {
                                restaurantFragment.closeNotificationFromMain()
                            }
                        }
                    }
                    "closed" -> {
                        // A closed order only produces a popup while the order details screen is
                        // visible.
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
                val mVibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

                // VibrationEffect exists from API 26. A -1 amplitude is the platform default
                // amplitude, and both branches vibrate for 150 ms.
                if (Build.VERSION.SDK_INT >= 26) {
                    mVibrator.vibrate(VibrationEffect.createOneShot(150, -1))
                } else{
                    @Suppress("DEPRECATION")
                    mVibrator.vibrate(150)
                }
            }
        }
        // This must stay the last statement in onCreate. The environment check needs the popups
        // and progress views found above to be initialised, or the lateinit fields throw.
        InitiationTask(this).execute()
    }

}
