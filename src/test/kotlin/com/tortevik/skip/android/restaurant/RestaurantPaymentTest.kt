/*
 * Drives the summary's buy button with one Cola in the basket. The first test checks that an
 * expired current card is refused before any payment intent exists. It also checks that a failed
 * confirmation cancels the intent, shows the failure pop-up and leaves the basket as it was. The
 * second checks that a successful payment posts the order with its intent id, empties the basket
 * and raises the order notification. summary() builds the screen, adds the Cola and opens the
 * summary each time.
 */
package com.tortevik.skip.android.restaurant

import com.stripe.android.Stripe
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.globals.GlobalVars
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 3: pay with the chosen card through the backend's payment intent and the Stripe stand-in, then place the order. */
@RunWith(RobolectricTestRunner::class)
class RestaurantPaymentTest {
    private val store get() = TestApp.store

    @Before
    fun setUp() = TestApp.reset()

    private fun summary() = RestaurantScreen().apply { colaInBasket(); openSummary() }

    @Test
    fun anExpiredCardIsRefusedAndAnUnpaidIntentIsCancelled() {
        // The default card is marked expired, and an active non-default copy with its own id is
        // added as the second choice.
        store.cards.getValue("anna@example.com").let {
            it[0].put("active", "expired")
            it += JSONObject(it[0].toString()).put("sourceId", "pm_annavisa1881").put("last4String", "1881").put("defaultSource", "no").put("active", "active")
        }
        val s = summary()
        s.tap(R.id.order_sum_buy_button)
        assertEquals(s.string(R.string.card_expired_current_title), s.fragment.oneButtonPopUp.popUpTitle.text.toString())
        // The expiry check comes before the backend call, so no intent is created.
        assertTrue(store.paymentIntents.isEmpty())

        s.fragment.oneButtonPopUp.popUpButton.performClick()
        s.tap(R.id.order_sum_change_card_btn)
        s.row(R.id.order_sum_card_table, 1).performClick()
        TestApp.settle()
        s.tap(R.id.order_sum_buy_button)
        // paymentsSucceed is not set here, so the confirmation fails. The wait needs both a
        // canceled intent and a recorded Stripe error.
        TestApp.waitUntil("payment refused") { store.paymentIntents.values.any { it.getString("status") == "canceled" } && store.stripeErrors.isNotEmpty() }
        TestApp.waitUntil("payment-failed pop-up") { s.fragment.oneButtonPopUp.translationY < 0 }
        // The last confirmation used the card chosen in row 1.
        assertEquals("pm_annavisa1881", Stripe.confirmations.last().paymentMethodId)
        assertEquals(s.string(R.string.payment_denied_title), s.fragment.oneButtonPopUp.popUpTitle.text.toString())
        assertEquals(s.string(R.string.payment_failed_btn), s.fragment.oneButtonPopUp.popUpButton.text.toString())
        assertTrue(s.fragment.oneButtonPopUp.translationY < 0)
        assertTrue(store.orders.isEmpty())
        assertEquals(listOf("Cola x1"), s.basket())
    }

    @Test
    fun aPaidIntentPlacesTheOrder() {
        val s = summary()
        Stripe.paymentsSucceed = true
        s.tap(R.id.order_sum_buy_button)
        TestApp.waitUntil("order placed") { store.orders.isNotEmpty() && GlobalVars.myOrders.isNotEmpty() }
        TestApp.settle()
        // The intent's amount is the order's totalPrice of 2500 plus 300.
        assertEquals(2500 + 300, store.paymentIntents.values.single().getInt("amount"))
        val order = store.orders.values.single()
        assertEquals("anna@example.com", order.getString("customerId"))
        assertEquals("Bar", order.getString("station"))
        assertEquals(2500, order.getInt("totalPrice"))
        assertEquals("Cola", order.getJSONArray("content").getJSONObject(0).getString("itemId"))
        // The stored intent keeps the status requires_payment_method even after the order is
        // placed.
        assertEquals("requires_payment_method", store.paymentIntents.getValue(order.getString("paymentIntentId")).getString("status"))
        assertEquals(listOf<String>(), s.basket())
        assertTrue(s.fragment.notificationIsUp)
        assertTrue(s.fragment.orderNotification.translationY < 0)

        // Dismissing the order notification leads to the main screen's orders fragment.
        s.fragment.orderNotification.popUpButton.performClick()
        TestApp.settle()
        TestApp.waitUntil("orders list") { s.main.supportFragmentManager.findFragmentByTag("ORDERS_FRAG_TAG")?.isVisible == true }
    }
}
