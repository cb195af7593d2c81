/*
 * setUp puts a modified order in the store, opens its details from the ongoing list, and checks
 * that the modified pop-up is up with the place's message and only the second line's quantity
 * marked in nokColor. Each test then presses the pop-up's right button to accept or its left
 * button to decline. Some set store.down to bring up the retry pop-up first. Each test then checks
 * the order's orderReady, totals and the ongoing list once back on the list. Two tests leave the
 * details while a call is pending and check that nothing crashes and the list still shows.
 */
package com.tortevik.skip.android.orders

import androidx.core.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A modified order raises its pop-up with the changed lines marked; accepting or declining updates the backend and returns to the list. */
@RunWith(RobolectricTestRunner::class)
class OrdersModifiedTest {
    /**
     * These are set in setUp before every test, so the lateinit fields are always initialised when
     * a test reads them.
     */
    private lateinit var qr: String
    private lateinit var s: OrdersScreens
    private lateinit var popUp: TwoButtonPopUp
    /**
     * A getter, so each assertion re-reads the order from the store and sees its status after the
     * calls.
     */
    private val order get() = TestApp.store.orders.getValue(qr)

    @Before
    fun setUp() {
        TestApp.reset()
        TestApp.login("anna@example.com")
        qr = TestApp.store.addOrder("anna@example.com", "Bistro Nord", mapOf(11 to 2, 12 to 1))
        TestApp.store.modifyOrder(qr, "no cola left", mapOf(1 to 0))
        s = OrdersScreens()
        s.open(R.id.rv_ongoing, qr)
        popUp = s.main.findViewById(R.id.modified_order_popup_view)
        assertTrue(popUp.translationY < 0)
        assertEquals("Message from the place: no cola left", popUp.popUpMessage.text.toString())
        val nok = ContextCompat.getColor(s.main, R.color.nokColor)
        // Rows are filtered on the quantity view, giving one row per order line in order. Only the
        // changed second line is drawn in nokColor.
        assertEquals(listOf(false, true), s.rows(R.id.order_detail_table, R.id.order_details_item_quant)
            .map { it.findViewById<TextView>(R.id.order_details_item_quant).currentTextColor == nok })
    }

    private fun backToTheList() {
        // Waiting for the fragment and then settling lets the list finish updating before a test
        // reads it.
        TestApp.waitUntil("back to the list") { s.shown("ORDERS_FRAG_TAG") != null }
        TestApp.settle()
    }

    @Test
    fun acceptSendsTheNewPriceAndCount() {
        popUp.rightButton.performClick()
        backToTheList()
        // Accepting puts the order back to "not_ready", and the store's total and item count are
        // replaced by those of the changed order.
        assertEquals("not_ready", order.getString("orderReady"))
        assertEquals(2 * 3900, order.getInt("totalPrice"))
        assertEquals(2, order.getInt("numOfItems"))
        assertEquals(listOf("Order " + qr.takeLast(4)), s.texts(R.id.rv_ongoing))
    }

    @Test
    fun declineCancelsTheOrder() {
        popUp.leftButton.performClick()
        backToTheList()
        assertEquals("cancelAck", order.getString("orderReady"))
        assertEquals(listOf<String>(), s.texts(R.id.rv_ongoing))
    }

    @Test
    fun leavingBeforeTheAcceptIsAnsweredIsSafe() {
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions are collected instead of ending the run. The old handler is restored
        // before the assertions, so a failing assertion never leaves this one installed.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e } // what would end the app on a phone
        // Both the click and the back tap happen while this thread holds the store's lock, so the
        // reply to the accept can only come after the screen is left.
        synchronized(TestApp.store) { // the backend answers only once the user has left
            popUp.rightButton.performClick()
            TestApp.touch(s.main.findViewById(R.id.main_back_button))
        }
        // Once the lock is released, the pending reply is let through and any crash it causes is
        // recorded.
        TestApp.waitForCalls()
        TestApp.settle()
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(listOf<Throwable>(), crashes)
        // The accept still reached the store even though the screen was gone when the reply came.
        assertEquals("not_ready", order.getString("orderReady"))
        assertTrue(s.shown("ORDERS_FRAG_TAG") != null)
    }

    @Test
    fun aDeclineTheBackendMissesCanBeRetried() {
        // With the store down, the decline fails and the retry pop-up appears. The order stays
        // "modified" until the retry succeeds.
        TestApp.store.down = true
        popUp.leftButton.performClick()
        val retry = s.main.findViewById<TwoButtonPopUp>(R.id.order_details_two_btn_popup)
        TestApp.waitUntil("retry pop-up") { retry.translationY < 0 }
        assertEquals(s.main.getString(R.string.no_backend_response_title), retry.popupTitle.text.toString())
        assertEquals("modified", order.getString("orderReady"))
        TestApp.store.down = false
        retry.rightButton.performClick()
        backToTheList()
        assertEquals("cancelAck", order.getString("orderReady"))
    }

    @Test
    fun leavingRightAfterARetryIsSafe() {
        TestApp.store.down = true
        popUp.rightButton.performClick()
        val retry = s.main.findViewById<TwoButtonPopUp>(R.id.order_details_two_btn_popup)
        TestApp.waitUntil("retry pop-up") { retry.translationY < 0 }
        retry.rightButton.performClick()
        s.main.findViewById<View>(R.id.main_back_button).performClick() // within the second before the retry is sent
        backToTheList()
        // Leaving during the retry keeps the order in the ongoing list and returns to the list
        // without a crash.
        assertEquals(listOf("Order " + qr.takeLast(4)), s.texts(R.id.rv_ongoing))
    }
}
