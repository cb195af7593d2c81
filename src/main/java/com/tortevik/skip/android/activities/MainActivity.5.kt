package com.tortevik.skip.android.activities

import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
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
import com.tortevik.skip.android.model.NewOrderModel
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : BaseActivity(), SkipAPI.IMyOrdersListener,
    RestaurantFragment.IRestaurantFragmentListener,
    MapsFragment.IMapsFragmentListener,
    OrdersFragment.IOrdersFragmentListener,
    OrderDetailsFragment.IOrderDetailsFragmentListener, SkipAPI.IGetPlacesListener,
    SkipAPI.ICheckAppVersionListener, SkipAPI.ICheckEnvStatusListener,
    SkipAPI.IGetStationsListener {

    lateinit var bottomNavView: BottomNavigationView
    lateinit var mainProgressView: RelativeLayout

    private var mapFragmentInvisible = false

    lateinit var oneButtonPopUp: OneButtonPopUp


    lateinit var twoButtonPopUp: TwoButtonPopUp

    private val layoutFunctions = LayoutFunctions()

    /**
     * These record where orders and order details were opened from. Back navigation returns to
     * that screen, and the default is maps.
     */
    private var fromToOrders = "fromMaps"
    private var fromToOrderDetails = "fromMaps"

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

    override fun switchRestaurantToOrders() {
        fromToOrders = "fromRestaurants"
        replaceFragment(OrdersFragment(), "ORDERS_FRAG_TAG", "")
    }

    override fun onOrderClick() {
        fromToOrderDetails = "fromOrders"
        replaceFragment(OrderDetailsFragment(), "ORDER_DETAILS_FRAG_TAG", "rightToLeft")
    }

    override fun orderProcessed() {
        updateBadges()
    }

    override fun onOrdersReady(success: Boolean) {
        if(success) {
            updateBadges()
            // if we recieve OrdersReady, we want to refresh the current state, if it's one of 2 things
            // so it looks like something is happening in the background
            val ordersFragment = supportFragmentManager.findFragmentByTag("ORDERS_FRAG_TAG")
            val orderDetailsFragment = supportFragmentManager.findFragmentByTag("ORDER_DETAILS_FRAG_TAG")

            // Only a visible screen is rebuilt with the fresh orders. Order details is not
            // refreshed when the notification category is "closed".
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

        val orderFrg = supportFragmentManager.findFragmentByTag("RESTAURANT_FRAG_TAG")

        if (GlobalVars.currentFragTag == "RESTAURANT_FRAG_TAG") {

            // map yields one element per order, so this list is non-empty whenever newOrder has
            // any entry.
            var currentCard = GlobalVars.newOrder.map { p -> p.items }

          //if de order's items exist (Not empty ) else no items.

            if (currentCard.isNotEmpty()) {

                layoutFunctions.hideKeyboard(this, this.currentFocus)

            // set Left popup here
            twoButtonPopUp.setBackgroundColor(ContextCompat.getColor(this, R.color.color_palette_red_base))
            twoButtonPopUp.popupTitle.text = getString(R.string.logout_restaurant_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.logout_restaurant_message)
            twoButtonPopUp.rightButton.text = getString(R.string.logout_restaurant_right_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.logout_restaurant_left_btn)



            // The right button either falls back to the default back behaviour or returns to maps,
            // which clears the order. The left button keeps the user here.
            if(mapFragmentInvisible){
                twoButtonNotification(
                    {doNothing()},
                    {super.onBackPressed()}
                )
            }
            else{
                twoButtonNotification(
                    {doNothing()},
                    {goToRootFragment()}
                )
            }
            }
            else {
                if(mapFragmentInvisible){
                    super.onBackPressed()
                }else{
                    layoutFunctions.hideKeyboard(this, this.currentFocus)
                }
                 goToRootFragment()
            }

        }
        else if (GlobalVars.currentFragTag == "ORDERS_FRAG_TAG") {

            if (fromToOrders == "fromMaps") {
                // An attached maps fragment is reused so its state survives. A new one is created
                // only if none is attached.
                if (mapFrag != null && mapFrag.isAdded) {
                    replaceFragment(mapFrag, "MAPS_FRAG_TAG", "")
                } else {
                    replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                }
            } else if (fromToOrders == "fromRestaurants") {
                if (orderFrg != null && orderFrg.isAdded) {
                    replaceFragment(orderFrg, "RESTAURANT_FRAG_TAG", "")
                } else {
                    replaceFragment(RestaurantFragment(), "RESTAURANT_FRAG_TAG", "")
                }
            }
        }
        else if (GlobalVars.currentFragTag == "ORDER_DETAILS_FRAG_TAG") {

            if (fromToOrderDetails == "fromMaps") {
                if (mapFrag != null && mapFrag.isAdded) {
                    replaceFragment(mapFrag, "MAPS_FRAG_TAG", "")
                } else {
                    replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
                }
            }
            else if (fromToOrderDetails == "fromRestaurants") {
                if (orderFrg != null && orderFrg.isAdded) {
                    replaceFragment(orderFrg, "RESTAURANT_FRAG_TAG", "")
                } else {
                replaceFragment(RestaurantFragment(), "RESTAURANT_FRAG_TAG", "")
                           }
                          }
            else if(fromToOrderDetails == "fromOrders") {
                // A new instance is needed because the old one was removed when order details
                // opened.
                replaceFragment(OrdersFragment(), "ORDERS_FRAG_TAG", "leftToRight")
            }
        }
    }

    override fun onBackPressed() {
        // On maps the default back behaviour applies. Every other screen uses the custom routing.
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
        // The order is cleared first, so returning to the restaurant does not prompt about the old
        // order.
        GlobalVars.newOrder = ArrayList<NewOrderModel>()

        val mapFrag = supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG") //fetch Maps Frag
        if (mapFrag != null && mapFrag.isAdded) {
            replaceFragment(mapFrag, "MAPS_FRAG_TAG", "leftToRight")

        } else {
            replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "leftToRight")
        }
        // The progress view is hidden at once here. replaceFragment hides it again after its
        // delay.
        mainProgressView.visibility = View.GONE
    }

    /**
     * This fun is receive fragments and places them on the activity
     */
    fun replaceFragment(fragment: Fragment, fragTag: String, direction: String) {

        //when / <-> switch/jump
        when(fragTag){
            "RESTAURANT_FRAG_TAG", "MAPS_FRAG_TAG" -> {
                bottomNavView.menu.findItem(R.id.restaurantIcon).isCheckable = true
                bottomNavView.menu.findItem(R.id.ordersIcon).isCheckable = false
            }
            "ORDERS_FRAG_TAG", "ORDER_DETAILS_FRAG_TAG" -> {
                bottomNavView.menu.findItem(R.id.restaurantIcon).isCheckable = false
                bottomNavView.menu.findItem(R.id.ordersIcon).isCheckable = true
            }
        }




        // These are looked up before the transaction so the old orders instances can be removed
        // while a new one is added under the same tag.
        val ordersFragment = supportFragmentManager.findFragmentByTag("ORDERS_FRAG_TAG")
        val ordersDetailsFragment = supportFragmentManager.findFragmentByTag("ORDER_DETAILS_FRAG_TAG")


        val trans = supportFragmentManager.beginTransaction()
        // Any other direction, such as "", commits with no custom animation.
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
        val fragments = supportFragmentManager.fragments //getting all fragment in list

        for (frag in fragments) { //show the frgmnt that needed; remove the orders fragments and hide all others

            // The target is never hidden or removed, and fragments that are not attached are
            // skipped because there is nothing to hide or remove.
            if (frag === fragment || !(frag.isAdded)) continue //if the frgmnt is the same we dont want to change / & if frgmnt.isAdded is false there is nothing to hide or remove

            // Orders and order details are removed, not hidden, so each visit builds a new
            // instance. This is why passing a new OrdersFragment refreshes the list.
            if (frag === ordersFragment || frag === ordersDetailsFragment)
                trans.remove(frag)
            else {
                trans.hide(frag)
            }
        }

        // Maps and restaurant fragments are only ever hidden, so they are shown again with their
        // state kept. New fragments are added under fragTag so findFragmentByTag can find them
        // later.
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

            setupAppToolBar(fragTag)
            mainProgressView.visibility = View.GONE

        }, 50)
    }
}
