package com.tortevik.skip.android.activities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.fragments.maps.MapsFragment
import com.tortevik.skip.android.fragments.orders.OrderDetailsFragment
import com.tortevik.skip.android.fragments.orders.OrdersFragment
import com.tortevik.skip.android.fragments.restaurant.RestaurantFragment
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class MainActivity : BaseActivity(),
    SkipAPI.IMyOrdersListener,
    RestaurantFragment.IRestaurantFragmentListener,
    MapsFragment.IMapsFragmentListener,
    OrdersFragment.IOrdersFragmentListener,
    OrderDetailsFragment.IOrderDetailsFragmentListener,
    SkipAPI.IGetPlacesListener,
    SkipAPI.ICheckAppVersionListener,
    SkipAPI.ICheckEnvStatusListener,
    SkipAPI.IGetStationsListener
{
    // Inflated views
    lateinit var sideMenuButton: ImageButton
    lateinit var mainBackButton: ImageButton
    private lateinit var sideNavView: RelativeLayout

    lateinit var appToolBar: RelativeLayout
    lateinit var appToolBarTitle: TextView
    private lateinit var blurCover: FrameLayout

    // Variables
    private var isSideBarOpen = false
    private var isOutsideClicked = false
    private var sideNavViewWidth = 0
    private var mapFragmentInvisible = false

    private lateinit var messageReceiver: BroadcastReceiver

    // Class instances
    private val layoutFunctions = LayoutFunctions()
    private val networkFunctions = SkipAPI()

    // An unknown tag leaves the toolbar exactly as it was.
    private fun setupAppToolBar(fragTag : String) // Sets up the appToolBar for the given fragment
    {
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
                // mapFragmentInvisible decides whether the restaurant page offers a back button.
                // Both branches use the same black toolbar.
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

    private fun sideMenuButtonClicked() {
        layoutFunctions.hideKeyboard(this@MainActivity, currentFocus) // Hide keyboard

        // Setting the flag before the animation starts means dispatchTouchEvent already treats the
        // menu as open while it slides in.
        this.isSideBarOpen = true

        // Make the side menu and the cover behind it catch touches again
        sideNavView.isClickable = true
        blurCover.isClickable = true

        // A translationX of minus the measured width shifts the menu left by its full width, and
        // closeSideMenu returns it to 0. If sideNavViewWidth is still 0, the menu does not move.
        val value1 = ObjectAnimator.ofFloat(sideNavView, "translationX", -sideNavViewWidth.toFloat()) // Side menu slide in from right
        // The 0.7 peak must match the start value in closeSideMenu, or the cover would jump when
        // closing.
        val value2 = ValueAnimator.ofFloat(0f, 0.7f) // Blur in

        value2.addUpdateListener {
            val updatedAnimationValue = it.animatedValue as Float
            blurCover.alpha = updatedAnimationValue
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(value1, value2)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250 // Animation duration
        animatorSet.start()
    }

    private fun closeSideMenu() {
        val value1 = ObjectAnimator.ofFloat(sideNavView, "translationX", 0f) // Side menu slide out to right
        val value2 = ValueAnimator.ofFloat(0.7f, 0f) // Blur out

        value2.addUpdateListener {
            val updatedAnimationValue = it.animatedValue as Float
            blurCover.alpha = updatedAnimationValue
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(value1, value2)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250 // Animation duration
        animatorSet.start()

        // The flags reset at once, while the animation still runs, so touches during the slide-out
        // are dispatched normally.
        isSideBarOpen = false
        isOutsideClicked = false

        // A non-clickable cover lets touches reach the views beneath it once the menu is closed.
        blurCover.isClickable =  false
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null)
        {
            if (ev.action == MotionEvent.ACTION_UP)
            {
                if(isSideBarOpen)
                {
                    val sideNavCoors = IntArray(2)
                    sideNavView.getLocationOnScreen(sideNavCoors)
                    val rectSideNavCoors = Rect(sideNavCoors[0], sideNavCoors[1], sideNavCoors[0] + sideNavView.width, sideNavCoors[1] + sideNavView.height)
                    // An up event that lands outside the menu only sets the flag here. The final
                    // return then closes the menu and consumes the event.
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
                // After an outside tap, the next down event clears the flag and is handled
                // normally, so only the up event that closed the menu is swallowed.
                if(isOutsideClicked)
                {
                    isOutsideClicked = false
                    return super.dispatchTouchEvent(ev)
                }
            }
            else if (ev.action == MotionEvent.ACTION_MOVE)
            {
                // Moves are passed on while the flag is set, though in this flow it is cleared by
                // the closing up event.
                if(isOutsideClicked)
                {
                    return super.dispatchTouchEvent(ev)
                }
            }
        }
        // A down event while the menu is closed, or any event inside the open menu, falls through
        // to normal dispatch.
        return if (isOutsideClicked) {
            closeSideMenu()
            true // A touch outside the side bar closes it and is consumed
        }
        else {
            super.dispatchTouchEvent(ev) // Enable touch events if the user clicked inside the sidebar
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Forward the result to the fragment currently shown
        val mapFin = supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG")
        val restaurantFrag = supportFragmentManager.findFragmentByTag("RESTAURANT_FRAG_TAG")
        // Only the fragment named by GlobalVars.currentFragTag gets the result. Results arriving
        // while orders or order details are shown are dropped.
        if (GlobalVars.currentFragTag == "RESTAURANT_FRAG_TAG")
        {
            if(restaurantFrag!=null)
            {
                restaurantFrag.onActivityResult(requestCode, resultCode, data)
            }
        }
        else if (GlobalVars.currentFragTag == "MAPS_FRAG_TAG")
        {
            if(mapFin!=null)
            {
                mapFin.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private val PLAY_SERVICES_RESOLUTION_REQUEST = 0
    private fun checkPlayServices(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)

        // Returns false both when a resolution dialog is shown and when the activity is finishing,
        // so callers cannot tell the two apart.
        return if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // The dialog's result comes back through onActivityResult with request code 0.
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

    override fun onResume() {
        super.onResume()

        GlobalVars.mainIsInFront = true

        // Close the side bar if it was left open
        if(isSideBarOpen)
            closeSideMenu()
        // messageReceiver must be initialised before the first onResume, or this throws. It is
        // registered here and unregistered in onPause, so it only receives broadcasts while the
        // activity is resumed.
        registerReceiver(messageReceiver, IntentFilter("MAIN_FRAG_INTENT"))

        if(!GlobalVars.loggedInUser.isNullOrEmpty()) // Only fetch orders for a logged in user
            networkFunctions.getMyOrders(this)
    }

    override fun onPause() {
        super.onPause()

        GlobalVars.mainIsInFront = false

        unregisterReceiver(messageReceiver)
        //Hide the keyboard
        layoutFunctions.hideKeyboard(this, currentFocus)
    }

    // Payment
    override fun orderPlaced() {
        updateBadges()
    }

    // Turns a version string with three dot separated numbers into a single integer, each number padded to two digits
    private fun unifyVersion(version: String): Int
    {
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

        // Needs at least two dots. With none, substring(0, -1) throws, and with one, both dot
        // positions match and the middle substring throws. Any non-digit characters make toInt
        // throw a NumberFormatException.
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
}
