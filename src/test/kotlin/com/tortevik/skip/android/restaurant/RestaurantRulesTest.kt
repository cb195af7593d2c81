/*
 * Checks three branches of the restaurant screen through RestaurantScreen against TestApp's
 * backend store. setUp resets TestApp before each test. Each test then changes store.seed or flips
 * store.down at the step whose backend call it means to affect, drives the screen by text and ids,
 * and reads views or GlobalVars for the outcome. The pop-up tests read its state from
 * translationY, which is below zero while it is up and zero once it is down.
 */
package com.tortevik.skip.android.restaurant

import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.globals.GlobalVars
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Branches the restaurant's jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RestaurantRulesTest {
    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun aPreOrderSkipsThePlaceOpenAndStationChecks() {
        closedToday("Bistro Nord")
        // The seed is changed after closedToday and before the screen is launched. The place is
        // then closed today and the station at index 1 is offline, so the summary opens only if
        // the pre-order path skips both checks.
        TestApp.store.seed.getJSONObject("stations").getJSONArray("Bistro Nord").getJSONObject(1).put("online", 0)   // Kitchen
        val s = RestaurantScreen()
        s.tap(s.string(R.string.pre_order_option_pre))
        s.tap(R.id.pick_datetime_btn)
        s.waitForMenu()
        s.tap("Food")
        s.tap("Mains")
        s.plus("Fish soup")
        s.openSummary()
        // The pre-order label on the buy button shows that the summary opened for a pre-order
        // despite the closed hours and the offline station.
        assertEquals(s.string(R.string.order_sum_pre_order_button), s.text(R.id.order_sum_buy_button))
    }

    @Test
    fun aFailedMenuLoadIsRetriedFromItsPopUp() {
        val s = RestaurantScreen()
        s.tap(s.string(R.string.pre_order_option_direct))
        // The backend goes down only after the "now" choice and before serve-self, so the failure
        // lands on the menu load that serve-self starts.
        TestApp.store.down = true
        s.tap(s.string(R.string.serve_self_selected))
        val popUp = s.fragment.twoButtonPopUp
        TestApp.waitUntil("retry pop-up") { popUp.translationY < 0 }
        assertEquals(s.string(R.string.no_backend_response_title), popUp.popupTitle.text.toString())

        // The backend must be back up before the right button is clicked, or the retry would fail
        // again and the menu would never arrive.
        TestApp.store.down = false
        popUp.rightButton.performClick()
        s.waitForMenu()
        assertEquals(0f, popUp.translationY)
        // Both items come from the seeded menu, flattened over every subtype, so the retry loaded
        // the full menu.
        assertEquals(listOf("Latte", "Cola"), GlobalVars.myMenu.subtypes.flatMap { it.items.flatMap { i -> i.name } })
    }

    @Test
    fun aStationPickedAfterTheMenuLoadWasGivenUpShowsNoMenu() {
        val s = RestaurantScreen("Park Cafe")
        // This time the backend is down before "now" is chosen, so the failure and the pop-up come
        // from that step, and the left button gives up the load.
        TestApp.store.down = true
        s.tap(s.string(R.string.pre_order_option_direct))
        val popUp = s.fragment.twoButtonPopUp
        TestApp.waitUntil("retry pop-up") { popUp.translationY < 0 }
        popUp.leftButton.performClick()
        TestApp.settle()
        // The backend is restored before the station is picked. An empty menu type then shows that
        // no menu was loaded after the load was given up, not that a load failed.
        TestApp.store.down = false

        TestApp.touch(s.row("Counter", s.fragment.requireView().findViewById(R.id.station_table)))
        assertEquals("Counter", s.text(R.id.station_text))
        assertEquals(listOf<String>(), GlobalVars.myMenu.type)
    }
}
