/*
 * Walks from the main screen's side menu into the order history list and on to one order's
 * receipt, checking the text each screen builds from the stored orders. setUp seeds two orders for
 * the logged-in user and keeps their QR codes in refunded and cancelled: one is partly refunded at
 * a table, the other is a cancelled take-away. openHistory and openReceipt chain the screens, and
 * each one waits for its RecyclerView rows because rows are bound only after the data arrives. The
 * last tests reach the receipt through a push reroute and exercise its resend button.
 */
package com.tortevik.skip.android.history

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.activities.order_history.DetailedHistoryActivity
import com.tortevik.skip.android.activities.order_history.OrderHistoryActivity
import com.tortevik.skip.android.globals.GlobalVars
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Order history and the receipt, opened from the side menu of the main screen. */
@RunWith(RobolectricTestRunner::class)
class OrderHistoryTest {
    /**
     * A getter, so each read reaches the store as it stands after the reset in setUp.
     */
    private val store get() = TestApp.store
    private lateinit var refunded: String
    private lateinit var cancelled: String

    @Before
    fun setUp() {
        TestApp.reset()
        TestApp.login("anna@example.com")
        // Cola 2 x 2500 and fish soup 14900 at a table, one cola refunded; a take-away coffee cancelled and acknowledged
        refunded = store.addOrder("anna@example.com", "Bistro Nord", mapOf(12 to 2, 13 to 1), "closed")
        // getValue returns the stored order as a JSON object. put returns that same object, so the
        // chained calls add table service, table 7 and a timestamp to this one order.
        store.orders.getValue(refunded).put("tableService", 1).put("tableNumber", 7).put("orderTimeStamp", "2024-03-02 18:45:10")
        // Refunds one unit of the first item, a cola: 2 x 2500 + 14900 - 2500 = 17400, which the
        // screens show as 174.00 SEK.
        store.refund(refunded, 0, 1)
        cancelled = store.addOrder("anna@example.com", "Harbour Kiosk", mapOf(22 to 1), "cancelAck")
        // The history lists the Bistro Nord order as row 0 and this one as row 1, and
        // openReceipt's row numbers depend on that order.
        store.orders.getValue(cancelled).put("takeAway", 1).put("orderTimeStamp", "2024-03-01 09:05:00")
            .remove("refundContent") // a list the backend may leave out
    }

    /**
     * Reads a TextView's text as a String so it can be compared with plain strings.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    private fun openHistory(): OrderHistoryActivity {
        val main = TestApp.launch()
        // The test waits until Main has set its first fragment tag before it taps the side menu's
        // history button.
        TestApp.waitUntil("main screen") { GlobalVars.currentFragTag.isNotEmpty() }
        main.findViewById<View>(R.id.history_button).performClick()
        // TestApp.next yields the activity that main's click started. The cast fails the test if
        // some other screen opened.
        val history = TestApp.next(main) as OrderHistoryActivity
        val table = history.findViewById<RecyclerView>(R.id.order_history_table)
        // Both seeded orders must be bound before any row is read by index.
        TestApp.waitUntil("history rows") { table.childCount == 2 }
        return history
    }

    private fun openReceipt(row: Int): DetailedHistoryActivity {
        val history = openHistory()
        history.findViewById<RecyclerView>(R.id.order_history_table).getChildAt(row).performClick()
        val detail = TestApp.next(history) as DetailedHistoryActivity
        // Waits only for a first row. A caller that needs every row waits for its own count.
        TestApp.waitUntil("receipt rows") { detail.findViewById<RecyclerView>(R.id.detailed_history_table).childCount > 0 }
        return detail
    }

    @Test
    fun historyListsOrdersWithTotalsAfterRefundsAndOpensTheirReceipts() {
        val table = openHistory().findViewById<RecyclerView>(R.id.order_history_table)
        val rows = (0 until 2).map { table.getChildAt(it).texts(R.id.order_history_company_title, R.id.order_history_date, R.id.order_history_total_price) }
        // The cancelled order totals 0.00 SEK, and the refunded one totals 174.00 SEK, so the
        // refund is already subtracted.
        assertEquals(listOf(listOf("Bistro Nord", "2024-03-02", "174.00 SEK"), listOf("Harbour Kiosk", "2024-03-01", "0.00 SEK")), rows)

        val detail = openReceipt(0)
        val items = detail.findViewById<RecyclerView>(R.id.detailed_history_table)
        TestApp.waitUntil("three item rows") { items.childCount == 3 }
        // The refund appears as its own negative row after the bought items: -1 x 2500 gives
        // -25.00 SEK, while the cola row shows 2 x 2500 = 50.00 SEK.
        assertEquals(listOf(listOf("Cola", "2x", "50.00 SEK"), listOf("Fish soup", "1x", "149.00 SEK"), listOf("Cola", "-1x", "-25.00 SEK")),
            (0 until 3).map { items.getChildAt(it).texts(R.id.order_details_item_name, R.id.order_details_item_quant, R.id.order_details_item_price) })
        // The reference is the last four characters of the QR code. The table service flag with
        // number 7 becomes Type: Table 7.
        assertEquals(listOf("Bistro Nord", "Storgatan 1", "174.00 SEK", "2 items", "Status: Partially refunded", "Station: Bar",
            "2024-03-02", "18:45", "Reference: " + refunded.takeLast(4), "Type: Table 7"),
            listOf(R.id.detailed_history_company_title, R.id.detailed_history_company_address, R.id.detailed_history_total_price,
                R.id.detailed_history_numOfItems, R.id.detailed_history_order_status, R.id.detailed_history_station,
                R.id.detailed_history_purchase_date, R.id.detailed_history_purchase_time, R.id.detailed_history_reference,
                R.id.detailed_history_type).map { detail.text(it) })

        detail.findViewById<View>(R.id.detailed_history_back_button).performClick()
        // Back on a receipt that was opened from history only finishes the receipt.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun aCancelledOrderShowsZeroAndItsStatus() {
        val detail = openReceipt(1)
        assertEquals(listOf("0.00 SEK", "0 items", "Status: Cancelled", "Type: Take away"),
            listOf(R.id.detailed_history_total_price, R.id.detailed_history_numOfItems, R.id.detailed_history_order_status,
                R.id.detailed_history_type).map { detail.text(it) })
    }

    @Test
    fun aRefundPushOpensTheReceiptOverMainAndBackReturnsToMain() {
        // These three globals describe a tapped refund push: reroute switched on, its category and
        // the order's QR code. Main reads them when it starts.
        GlobalVars.pushReroute = true; GlobalVars.notificationCategory = "refunded"; GlobalVars.selectedQrCode = refunded
        val main = TestApp.launch()
        // Main starts the receipt by itself, so the test waits for that started intent instead of
        // tapping anything.
        TestApp.waitUntil("receipt opened") { shadowOf(main).peekNextStartedActivity() != null }
        val detail = TestApp.next(main) as DetailedHistoryActivity
        // The receipt finds the order by its QR code after it opens, so the reference text appears
        // only once that lookup is done.
        TestApp.waitUntil("order found") { detail.text(R.id.detailed_history_reference) == "Reference: " + refunded.takeLast(4) }
        detail.findViewById<View>(R.id.detailed_history_back_button).performClick()
        val back = shadowOf(detail).nextStartedActivity
        // Opened from a push, the receipt's back button starts Main and marks the intent with
        // FROM_DETAILED_HISTORY.
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertTrue(back.getBooleanExtra("FROM_DETAILED_HISTORY", false))
    }

    @Test
    fun resendReceiptIsRecordedAndToldElseTheRetryPopUpShows() {
        val detail = openReceipt(0)
        detail.findViewById<View>(R.id.detailed_history_receipt_button).performClick()
        TestApp.waitUntil("receipt recorded") { store.receipts.isNotEmpty() }
        // The resend request carries the order's QR code and the logged-in user's email.
        assertEquals(mapOf("qrCode" to refunded, "email" to "anna@example.com"), store.receipts.single())
        // A negative translationY means the pop-up has slid into view.
        TestApp.waitUntil("receipt pop-up") { detail.notificationPopUp.translationY < 0 }
        assertEquals("Receipt sent", detail.notificationPopUp.notificationTitle.text.toString())

        // Advances 3000 ms so the first pop-up's timing has run out before the second tap.
        TestApp.settle(3000)
        store.down = true
        detail.findViewById<View>(R.id.detailed_history_receipt_button).performClick()
        TestApp.waitUntil("retry pop-up") { detail.twoButtonPopUp.translationY < 0 }
        assertEquals(detail.getString(R.string.no_backend_response_title), detail.twoButtonPopUp.popupTitle.text.toString())
        // The failed call records nothing, so the first resend is still the only one in the store.
        assertEquals(1, store.receipts.size)
    }
}
