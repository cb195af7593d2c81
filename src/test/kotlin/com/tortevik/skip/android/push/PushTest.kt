/*
 * Calls SkipFirebaseMessagingService.onMessageReceived directly with hand-built data maps, then
 * reads what it left behind. That is the GlobalVars values, the single notification posted, and
 * the activity a tap on it starts. When no notification is posted, it reads the broadcast instead.
 * push() clears notifications first so that only the current message's notification is seen. tap()
 * fires the content intent and reads Robolectric's next started activity. setUp resets TestApp
 * because GlobalVars is shared across tests.
 */
package com.tortevik.skip.android.push

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.skip_fcm.SkipFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Data messages through the push service: the state they set, and the notification or broadcast they give. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Built and created once per test instance; JUnit makes a fresh instance for each test.
     */
    private val service = Robolectric.buildService(SkipFirebaseMessagingService::class.java).create().get()

    @Before
    fun setUp() = TestApp.reset()

    /**
     * The category is sent with ".category" appended. For example, push("orderReady") sends
     * "orderReady.category" with qrCode "QRorderReady". The extra pairs are added to the map, and
     * on a duplicate key the extra wins, as with Map plus.
     */
    private fun push(category: String, vararg extra: Pair<String, String>): Notification? {
        app.getSystemService(NotificationManager::class.java).cancelAll()
        service.onMessageReceived(RemoteMessage(mapOf("category" to "$category.category", "qrCode" to "QR$category") + extra))
        // Returns null when nothing was posted, and also when more than one notification was
        // posted.
        return notifications.allNotifications.singleOrNull()
    }

    /** The screen a tap on the notification opens, with its reroute extra. */
    private fun Notification.tap(): String {
        contentIntent.send()
        val intent = shadowOf(app).nextStartedActivity
        // Returns the activity's short class name, plus "+reroute" when the PUSH_REROUTE_KEY extra
        // is true, e.g. ".activities.MainActivity+reroute".
        return intent.component!!.shortClassName + if (intent.getBooleanExtra("PUSH_REROUTE_KEY", false)) "+reroute" else ""
    }

    @Test
    fun eachCategorySetsItsStateAndNotifiesWithItsText() {
        // The payload list mixes a category string with pairs, so it is a List<Any>; the loop
        // splits it up again.
        val cases = listOf( // payload, category set, title, text
            listOf("orderReady", "isTableService" to "1", "customPush" to "1") to listOf("ready", "Order ready", "Your order is on its way to your table."),
            listOf("orderReady", "customPush" to "1", "station" to "Bar") to listOf("ready", "Order ready", "Your order is ready at Bar."),
            listOf("orderPreparing", "badge" to "3") to listOf("preparing", "Order received", "Your order is being prepared."),
            listOf("orderCancelledStock") to listOf("cancelledOutOfStock", "Order cancelled", "Something in your order is out of stock. You have been refunded."),
            listOf("orderCancelledOther") to listOf("cancelledOther", "Order cancelled", "Your order was cancelled. You have been refunded."),
            listOf("orderCancelledComment") to listOf("cancelledComment", "Order cancelled", "Your order was cancelled by the place. You have been refunded."),
            listOf("orderCancelledClosing") to listOf("cancelledClosing", "Order cancelled", "The place is closing. You have been refunded."),
            listOf("orderRefunded") to listOf("refunded", "Refund", "You have been refunded."),
            listOf("orderModified") to listOf("modified", "Order changed", "The place has changed your order. Open the app to respond."),
            listOf("skipMsg", "title" to "News", "body" to "Free coffee today") to listOf("skipMsg", "News", "Free coffee today"),
        )
        for ((payload, expected) in cases) {
            val category = payload[0] as String
            @Suppress("UNCHECKED_CAST")
            val n = push(category, *(payload.drop(1) as List<Pair<String, String>>).toTypedArray())!!
            assertEquals(expected, listOf(GlobalVars.notificationCategory, n.extras.getString(Notification.EXTRA_TITLE),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()))
            assertEquals("QR$category", GlobalVars.selectedQrCode)
            // Only orderPreparing carries badge "3"; every other case expects number 0.
            assertEquals(category, if (category == "orderPreparing") 3 else 0, n.number)
            // With the flags as reset leaves them, every tap opens the launcher, the same as the
            // first case of the next test.
            assertEquals(category, ".activities.LauncherActivity", n.tap())
        }
        // orderClosed posts no notification, yet it still sets the category and pushReroute.
        assertNull(push("orderClosed"))
        assertEquals("closed", GlobalVars.notificationCategory)
        assertEquals(true, GlobalVars.pushReroute)
    }

    @Test
    fun theTapOpensTheScreenThatFitsWhereTheAppIs() {
        // foreground, background, Main in front -> the screen a tap opens for an order push, and for a message
        val cases = listOf(
            Triple(false, false, false) to listOf(".activities.LauncherActivity", ".activities.LauncherActivity"),
            Triple(false, true, false) to listOf(".activities.MainActivity+reroute", ".activities.NotificationActivity"),
            Triple(true, false, false) to listOf(".activities.MainActivity+reroute", ".activities.NotificationActivity"),
        )
        for ((where, screens) in cases) {
            // Each case sets the three flags in the triple's order before both pushes are sent.
            GlobalVars.isAppInForeground = where.first; GlobalVars.isAppInBackground = where.second; GlobalVars.mainIsInFront = where.third
            assertEquals(where.toString(), screens, listOf(push("orderReady")!!.tap(), push("skipMsg")!!.tap()))
        }
        // With the app in front and Main showing, an order push posts nothing. It sends a
        // MAIN_FRAG_INTENT broadcast instead, and pushReroute stays false.
        GlobalVars.isAppInForeground = true; GlobalVars.mainIsInFront = true; GlobalVars.pushReroute = false
        assertNull(push("orderReady"))
        assertEquals("MAIN_FRAG_INTENT", shadowOf(app).broadcastIntents.single().action)
        assertEquals(false, GlobalVars.pushReroute)
    }

    @Test
    fun aNewTokenIsSentWithTheDeviceInfoForALoggedInUser() {
        TestApp.login("anna@example.com")
        TestApp.launch()
        // The launch sends the device record first, so that the new token then updates the same
        // single entry.
        TestApp.waitUntil("device info") { TestApp.store.devices.isNotEmpty() }
        service.onNewToken("token-2")
        TestApp.waitUntil("new token sent") { TestApp.store.devices.values.single()["deviceToken"] == "token-2" }
        assertEquals("anna@example.com", TestApp.store.devices.values.single()["customerId"])
    }
}
