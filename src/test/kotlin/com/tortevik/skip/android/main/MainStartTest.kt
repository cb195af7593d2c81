/*
 * Starts Main for a logged-in user under different store settings and checks where its start chain
 * ends: the map, a single restaurant, an update prompt, a close prompt or a retry prompt. Each
 * case changes the store's seed or flags before startMain, because the chain reads them as soon as
 * Main launches. Pop-ups are matched by their title string. An empty fragment list shows that the
 * chain stopped before any screen was added.
 */
package com.tortevik.skip.android.main

import android.content.Intent
import android.view.View
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.globals.GlobalVars
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Main's start chain: environment status, app version, links, cards and orders, then places. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MainStartTest {
    @Before
    fun setUp() = TestApp.reset()

    /**
     * True only for a fragment with that tag that is added and visible.
     */
    private fun shown(main: MainActivity, tag: String) = main.supportFragmentManager.findFragmentByTag(tag)?.isVisible == true

    private fun startMain(): MainActivity {
        TestApp.login("anna@example.com", "Anna")
        return TestApp.launch() as MainActivity
    }

    @Test
    fun severalPlacesOpenTheMapAfterLinksCardsAndOrders() {
        // A stored order lets the wait below see myOrders filled.
        TestApp.store.addOrder("anna@example.com", "Bistro Nord", mapOf(11 to 1))
        val main = startMain()
        TestApp.waitUntil("map") { shown(main, "MAPS_FRAG_TAG") }
        // The three fetches finish in their own time, so the wait checks all three globals
        // together.
        TestApp.waitUntil("links, cards and orders") { GlobalVars.myUrlLinks.isNotEmpty() && GlobalVars.myCards.isNotEmpty() && GlobalVars.myOrders.isNotEmpty() }
        assertTrue(GlobalVars.myUrlLinks.isNotEmpty())
        assertEquals(View.GONE, main.findViewById<View>(R.id.update_app_btn).visibility)
        assertEquals(View.GONE, main.updateAppNotificationBadge.visibility)
    }

    @Test
    fun oneVisiblePlaceChecksInAndOpensTheRestaurant() {
        // Hiding two of the three places leaves one visible, and then the map is skipped: that
        // place is selected, checked in and opened.
        TestApp.store.restaurant("Harbour Kiosk")!!.put("visible", 0)
        TestApp.store.restaurant("Park Cafe")!!.put("visible", 0)
        val main = startMain()
        TestApp.waitUntil("restaurant") { shown(main, "RESTAURANT_FRAG_TAG") }
        assertEquals("Bistro Nord", GlobalVars.selectedRestaurant)
        // The check-in is recorded in lastRestaurants under the user's email.
        TestApp.waitUntil("check-in") { TestApp.store.lastRestaurants["anna@example.com"] != null }
        assertFalse(shown(main, "MAPS_FRAG_TAG"))
    }

    @Test
    fun belowTheLatestVersionShowsTheUpdateBadgeAndButton() {
        // Raising only the latest version keeps the app usable, and shows an update badge plus a
        // side menu button that opens the update link.
        TestApp.store.seed.getJSONObject("appVersion").put("android_user_latest", "1.2.8")
        val main = startMain()
        TestApp.waitUntil("map") { shown(main, "MAPS_FRAG_TAG") }
        assertEquals(View.VISIBLE, main.updateAppNotificationBadge.visibility)
        TestApp.touch(main.findViewById(R.id.side_menu_button))
        TestApp.touch(main.findViewById(R.id.update_app_btn))
        assertEquals("https://example.invalid/app", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun belowTheMinimumVersionOnlyOffersTheUpdate() {
        // Raising the minimum version above the app's own stops the chain at a one-button pop-up,
        // so no fragment is ever added.
        TestApp.store.seed.getJSONObject("appVersion").put("android_user", "1.3.0")
        val main = startMain()
        // The title is polled because the pop-up is filled in only after the version answer
        // arrives.
        TestApp.waitUntil("update pop-up") { main.oneButtonPopUp.popUpTitle.text == main.getString(R.string.update_needed_title) }
        TestApp.touch(main.oneButtonPopUp.popUpButton)
        val update = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, update.action)
        assertEquals("https://example.invalid/app", update.dataString)
        assertTrue(main.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun anEnvironmentNotUpOnlyLetsTheAppClose() {
        // A maintenance status ends the chain at a pop-up whose only button finishes Main.
        TestApp.store.envStatus = "maintenance"
        val main = startMain()
        TestApp.waitUntil("close pop-up") { main.oneButtonPopUp.popUpTitle.text == main.getString(R.string.notify_env_nok_title) }
        TestApp.touch(main.oneButtonPopUp.popUpButton)
        assertTrue(main.isFinishing)
        assertTrue(main.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun noBackendAnswerOffersARetryThatContinuesTheChain() {
        TestApp.store.down = true
        val main = startMain()
        // The chain waits at the retry pop-up. Bringing the store back before tapping lets the
        // retry carry on through to the map.
        TestApp.waitUntil("retry pop-up") { main.twoButtonPopUp.popupTitle.text == main.getString(R.string.no_backend_response_title) }
        TestApp.store.down = false
        TestApp.touch(main.twoButtonPopUp.rightButton)
        TestApp.waitUntil("map") { shown(main, "MAPS_FRAG_TAG") }
    }
}
