/*
 * Drives SkipAPI's asynchronous fetches directly, with no screen, and checks what they leave in
 * GlobalVars for the screens to read. Each call reports through a listener object that only
 * records its outcome in a field of the test. TestApp.waitUntil then polls until that field
 * changes, so the assertions run only after the callback. TestApp.reset runs before every test, so
 * each test starts from the reset state.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.RestInfoModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SkipAPI's fetches against the backend stand-in fill GlobalVars as the screens read them. */
@RunWith(RobolectricTestRunner::class)
class SkipApiTest {
    private val api = SkipAPI()
    /**
     * Stays null until showPlaces runs, and the first test waits on exactly that, so showPlaces
     * delivering null would keep the wait going.
     */
    private var places: List<RestInfoModel>? = null
    private var failed = false
    /**
     * Null means no answer yet. True or false is the success flag from whichever listener call
     * came last.
     */
    private var ready: Boolean? = null
    private val placesListener = object : SkipAPI.IGetPlacesListener {
        override fun getPlacesFailed() { failed = true }
        override fun showPlaces(places: List<RestInfoModel>?) { this@SkipApiTest.places = places }
    }
    /**
     * One object serves both the orders and the stations callbacks, so a test that waited on both
     * could not tell which one set ready. Each test here waits on only one of them.
     */
    private val readyListener = object : SkipAPI.IMyOrdersListener, SkipAPI.IGetStationsListener {
        override fun onOrdersReady(success: Boolean) { ready = success }
        override fun onStationsReady(success: Boolean) { ready = success }
    }

    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun placesStartWithAnEmptyRowKeepOnlyVisibleOnesAndGetTheirStations() {
        api.getPlaces(placesListener)
        // The test waits on the callback rather than on GlobalVars because the assertion reads
        // skipPlaces right after.
        TestApp.waitUntil("places") { places != null }
        // The first entry is an empty name ahead of the places, so real places start at index 1:
        // Bistro Nord at 1 and Park Cafe at 3, as the station checks below rely on.
        assertEquals(listOf("", "Bistro Nord", "Harbour Kiosk", "Park Cafe"), GlobalVars.skipPlaces.map { it.name })
        api.getStations("Park Cafe", readyListener)
        TestApp.waitUntil("stations") { ready != null }
        assertEquals(true, ready)
        // Only Park Cafe's stations were fetched, so its Terrace row is filled in while Bistro
        // Nord's station list stays empty.
        assertEquals(0, GlobalVars.skipPlaces[3].stations.single { it.stationName == "Terrace" }.online)
        assertEquals(0, GlobalVars.skipPlaces[1].stations.size)
    }

    @Test
    fun pendingOrdersAreSortedIntoListsWithBadges() {
        GlobalVars.loggedInUser = "anna@example.com"
        val store = TestApp.store
        store.addOrder("anna@example.com", "Bistro Nord", mapOf(12 to 1))
        // addOrder returns the new order's QR code, which the status, cancel and modify calls take
        // to change that stored order.
        store.setOrderStatus(store.addOrder("anna@example.com", "Bistro Nord", mapOf(12 to 1)), "ready")
        store.cancelOrder(store.addOrder("anna@example.com", "Bistro Nord", mapOf(12 to 1)), "outofstock")
        store.modifyOrder(store.addOrder("anna@example.com", "Bistro Nord", mapOf(11 to 2)), "one left", mapOf(0 to 1))
        api.getMyOrders(readyListener)
        TestApp.waitUntil("orders") { ready != null }
        assertEquals(4, GlobalVars.myOrders.size)
        // Of the four orders only the not-ready and modified ones count as pending. The ready and
        // cancelled orders go to their own lists, and each status adds one to its own badge
        // counter.
        assertEquals(listOf("not_ready", "modified"), GlobalVars.myPendingOrders.map { it.orderReady })
        assertEquals(1, GlobalVars.myReadyOrders.size)
        assertEquals(1, GlobalVars.myCancelledOrders.size)
        GlobalVars.myBadges.run { assertEquals(listOf(1, 1, 1, 1), listOf(readyBadges, modifiedBadges, cancelledBadges, notReadyBadges)) }
    }

    @Test
    fun cardsAndLinksReplaceTheirGlobals() {
        GlobalVars.loggedInUser = "anna@example.com"
        api.getMyCards()
        api.getUrlLinks()
        // Neither call takes a listener, so the wait polls the globals themselves until both are
        // filled.
        TestApp.waitUntil("cards and links") { GlobalVars.myCards.isNotEmpty() && GlobalVars.myUrlLinks.isNotEmpty() }
        assertEquals("pm_annavisa4242", GlobalVars.myCards.single().pmId)
        assertEquals("yes", GlobalVars.myCards.single().isDefault)
        assertEquals(setOf("termsOfUse", "purchaseAgreement", "stripe_checkout_terms"), GlobalVars.myUrlLinks.map { it.linkDescription }.toSet())
    }

    @Test
    fun aBackendErrorIsReportedAndKeepsTheOldState() {
        GlobalVars.loggedInUser = "anna@example.com"
        // With the store down, both fetches fail: places reports through getPlacesFailed and
        // orders through onOrdersReady(false).
        TestApp.store.down = true
        api.getPlaces(placesListener)
        api.getMyOrders(readyListener)
        TestApp.waitUntil("failures") { failed && ready != null }
        assertEquals(false, ready)
        // skipPlaces staying empty shows that a failed fetch leaves the reset state as it was and
        // adds no leading empty row.
        assertEquals(0, GlobalVars.skipPlaces.size)
    }
}
