/*
 * Puts a cancelled order straight into the store and opens it from the cancelled list through
 * OrdersScreens. It checks that the pop-up shows the text for the cancel reason, and that
 * acknowledging sets the order's orderReady to "cancelAck", empties the cancelled list and zeroes
 * the cancelled badge.
 */
package com.tortevik.skip.android.orders

import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A cancelled order raises its pop-up; acknowledging it clears the order in the backend and returns to the list. */
@RunWith(RobolectricTestRunner::class)
class OrdersCancelledTest {
    @Test
    fun acknowledgingACancelledOrderClearsIt() {
        TestApp.reset()
        TestApp.login("anna@example.com")
        // addOrder returns the QR string, which serves both as the key in store.orders and as the
        // suffix the row label is matched on.
        val qr = TestApp.store.addOrder("anna@example.com", "Bistro Nord", mapOf(13 to 1))
        TestApp.store.cancelOrder(qr, "outofstock")
        val s = OrdersScreens()
        s.open(R.id.rv_cancelled, qr)

        val popUp = s.main.findViewById<OneButtonPopUp>(R.id.cancelled_order_popup_view)
        assertTrue(popUp.translationY < 0)
        assertEquals(s.main.getString(R.string.order_cancelled_popup_outofstock), popUp.popUpMessage.text.toString())
        popUp.popUpButton.performClick()
        // After the list fragment is back, settle gives the list time to redraw before its rows
        // and the badge are read.
        TestApp.waitUntil("back to the list") { s.shown("ORDERS_FRAG_TAG") != null }
        TestApp.settle()
        assertEquals("cancelAck", TestApp.store.orders.getValue(qr).getString("orderReady"))
        assertEquals(listOf<String>(), s.texts(R.id.rv_cancelled))
        assertEquals(0, GlobalVars.myBadges.cancelledBadges)
    }
}
