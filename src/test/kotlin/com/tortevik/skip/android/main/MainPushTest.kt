/*
 * Delivers an order-ready push while Main shows the map, and follows what Main does with it. The
 * stored order is set to ready before the message arrives, because the badge counts ready orders
 * from the orders Main refreshes on the push. The message goes straight into onMessageReceived of
 * a messaging service built with Robolectric, carrying the category and the QR code as its data.
 */
package com.tortevik.skip.android.main

import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.skip_fcm.SkipFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A push while Main is in front: orders refreshed, status pop-up, Orders-tab badge, reroute to the order. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MainPushTest {
    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun readyPushShowsThePopUpAndBadgeAndItsButtonOpensTheOrder() {
        TestApp.login("anna@example.com", "Anna")
        val qr = TestApp.store.addOrder("anna@example.com", "Bistro Nord", mapOf(11 to 1))
        val main = TestApp.launch() as MainActivity
        fun shown(tag: String) = main.supportFragmentManager.findFragmentByTag(tag)?.isVisible == true
        TestApp.waitUntil("map") { shown("MAPS_FRAG_TAG") }

        TestApp.store.setOrderStatus(qr, "ready")
        Robolectric.buildService(SkipFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(mapOf("category" to "orderReady.category", "qrCode" to qr)))
        // The Orders-tab badge reads 1 for the one ready order. The ?. covers the case where the
        // badge view does not exist yet.
        TestApp.waitUntil("ready badge") { main.findViewById<TextView>(R.id.notification_badge_text_1)?.text == "1" }
        val popUp = main.findViewById<com.tortevik.skip.android.pop_up_views.OneButtonPopUp>(R.id.order_ready_popup)
        assertEquals(main.getString(R.string.order_ready_popup_title), popUp.popUpTitle.text)
        assertTrue(popUp.popUpMessage.text.contains("Bistro Nord"))

        // The pop-up's button reroutes to this order's details, which show the toolbar back
        // button.
        TestApp.touch(popUp.popUpButton)
        TestApp.waitUntil("order details") { shown("ORDER_DETAILS_FRAG_TAG") }
        assertEquals(View.VISIBLE, main.mainBackButton.visibility)
    }
}
