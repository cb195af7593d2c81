/*
 * Taps through Main's bottom bar, toolbar back button and side menu on a fixed screen size, and
 * checks which fragment is visible and which activity is started. setUp logs in, launches Main and
 * waits for the map before any test taps. Fragments are found by their tags, and the started
 * activities are read from Main's shadow in the order they were started.
 */
package com.tortevik.skip.android.main

import android.view.View
import android.widget.TextView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.ContactUsActivity
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.activities.onboarding.RegisterEmailActivity
import com.tortevik.skip.android.activities.order_history.OrderHistoryActivity
import com.tortevik.skip.android.activities.profile.ProfileActivity
import com.tortevik.skip.android.fragments.maps.MapsFragment
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.NewOrderModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Main's bottom bar, toolbar back and side menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MainNavigationTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        TestApp.reset()
        TestApp.login("anna@example.com", "Anna")
        main = TestApp.launch() as MainActivity
        TestApp.waitUntil("map") { shown("MAPS_FRAG_TAG") }
        TestApp.waitForCalls() // the orders asked for at the start: landing after a tap, they bring the orders back
    }

    /**
     * False both when no fragment has that tag and when the fragment exists but is hidden, so a
     * hidden fragment does not count.
     */
    private fun shown(tag: String) = main.supportFragmentManager.findFragmentByTag(tag)?.isVisible == true

    private fun tap(id: Int) {
        TestApp.touch(main.findViewById<View>(id))
    }

    @Test
    fun bottomBarOpensOrdersAndGoesBackToTheMap() {
        tap(R.id.ordersIcon)
        assertTrue(shown("ORDERS_FRAG_TAG"))
        tap(R.id.restaurantIcon)
        assertTrue(shown("MAPS_FRAG_TAG"))
    }

    @Test
    fun leavingARestaurantWithABasketAsksFirstFromTheBarAndTheToolbar() {
        (main.supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG") as MapsFragment).onItemClick("Harbour Kiosk")
        TestApp.waitUntil("restaurant") { shown("RESTAURANT_FRAG_TAG") }
        // A non-empty newOrder is what makes the leave prompts below appear.
        GlobalVars.newOrder.add(NewOrderModel(21, "Hot dog", 1, 3500, 2800, "", 0, "", arrayListOf()))

        tap(R.id.restaurantIcon)
        assertEquals(main.getString(R.string.logout_restaurant_title), main.twoButtonPopUp.popupTitle.text)
        // The left button keeps the user in the restaurant, with the basket kept and no progress
        // view left showing.
        TestApp.touch(main.twoButtonPopUp.leftButton)
        assertTrue(shown("RESTAURANT_FRAG_TAG"))
        assertEquals(View.GONE, main.mainProgressView.visibility)
        assertEquals(1, GlobalVars.newOrder.size)

        tap(R.id.main_back_button)
        assertEquals(main.getString(R.string.logout_restaurant_title), main.twoButtonPopUp.popupTitle.text)
        // The right button leaves: the map comes back, the basket is cleared and the progress view
        // is gone again.
        TestApp.touch(main.twoButtonPopUp.rightButton)
        assertTrue(shown("MAPS_FRAG_TAG"))
        assertTrue(GlobalVars.newOrder.isEmpty())
        assertEquals(View.GONE, main.mainProgressView.visibility)
    }

    @Test
    fun sideMenuOpensProfileHistoryContactAndShowsTheVersion() {
        tap(R.id.side_menu_button)
        assertTrue(main.isSideBarOpen)
        // app_version formats the app's version into the side menu text.
        assertEquals(main.getString(R.string.app_version, "1.2.7"), main.findViewById<TextView>(R.id.app_version_text).text)
        val opened = listOf(R.id.my_profile_button, R.id.history_button, R.id.contact_us_button).map {
            tap(it)
            // Each tap starts an activity without leaving Main, so nextStartedActivity is read
            // once per button, in tap order.
            shadowOf(main).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(ProfileActivity::class.java.name, OrderHistoryActivity::class.java.name, ContactUsActivity::class.java.name), opened)
        GlobalVars.loggedInUser = null // a user who has not registered yet
        tap(R.id.my_profile_button)
        // With no logged-in user, the profile button opens email registration instead of the
        // profile.
        assertEquals(RegisterEmailActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
