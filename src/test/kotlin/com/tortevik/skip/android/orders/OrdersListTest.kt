/*
 * Fills the store with five orders in different states for one user and opens the Orders tab. It
 * checks which list each order lands in, in what order, and how wide the ongoing rows' status bars
 * are. It then opens the ready order and checks its item lines, quantities, total, item count,
 * venue and pickup message. The QR image is decoded with ZXing and must give back the order's key.
 */
package com.tortevik.skip.android.orders

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.globals.LayoutFunctions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Orders tab lists ready, ongoing and cancelled orders; a ready order's details show its items, totals, pickup and QR code. */
@RunWith(RobolectricTestRunner::class)
class OrdersListTest {
    @Test
    fun ordersAreListedByStatusAndAReadyOneShowsItsDetailsAndQrCode() {
        TestApp.reset()
        TestApp.login("anna@example.com")
        val store = TestApp.store
        val ready = store.addOrder("anna@example.com", "Bistro Nord", mapOf(11 to 2, 14 to 1), "ready")
        val preparing = store.addOrder("anna@example.com", "Harbour Kiosk", mapOf(21 to 1), "preparing")
        val modified = store.addOrder("anna@example.com", "Bistro Nord", mapOf(12 to 2))
        // A modified order has no list of its own: the assertion below expects it among the
        // ongoing ones, after the preparing order.
        store.modifyOrder(modified, "one left", mapOf(0 to 1))
        val notReady = store.addOrder("anna@example.com", "Park Cafe", mapOf(31 to 1))
        val cancelled = store.addOrder("anna@example.com", "Park Cafe", mapOf(32 to 1))
        store.cancelOrder(cancelled, "closing")
        val s = OrdersScreens()

        // Row labels are "Order " plus the last four characters of the QR string, so a key ending
        // in "a1b2" gives "Order a1b2".
        fun labels(vararg qr: String) = qr.map { "Order " + it.takeLast(4) }
        assertEquals(labels(ready), s.texts(R.id.rv_ready))
        assertEquals(labels(preparing, modified, notReady), s.texts(R.id.rv_ongoing))
        assertEquals(labels(cancelled), s.texts(R.id.rv_cancelled))
        val width = s.main.resources.displayMetrics.widthPixels
        // The status bars use integer fractions of the screen width: two thirds for the preparing
        // order and one third for the modified and not-ready ones. For a width of 1080 that is
        // 720, 360 and 360.
        assertEquals(listOf(width * 2 / 3, width / 3, width / 3),
            s.rows(R.id.rv_ongoing).map { it.findViewById<View>(R.id.order_status_bg).layoutParams.width })

        s.open(R.id.rv_ready, ready)
        assertEquals(listOf("Latte", "Brownie"), s.texts(R.id.order_detail_table, R.id.order_details_item_name))
        assertEquals(listOf("2x", "1x"), s.texts(R.id.order_detail_table, R.id.order_details_item_quant))
        // The expected text is formatted with the app's own LayoutFunctions.presentPrice, so this
        // checks the summed amount rather than the formatting rules. The quantities 2 and 1 weight
        // the two prices.
        assertEquals(LayoutFunctions().presentPrice(2 * 3900 + 4500) + " SEK", s.text(R.id.order_detail_total))
        assertEquals("3 items", s.text(R.id.order_detail_numOfItems))
        assertEquals("Place: Bistro Nord", s.text(R.id.order_details_venue))
        assertEquals("Pick up your order at Bar.", s.text(R.id.order_detail_message))
        val qr = (s.main.findViewById<ImageView>(R.id.order_detail_qrcode).drawable as BitmapDrawable).bitmap
        // getPixels writes ARGB ints row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // Decoding the displayed bitmap proves the image encodes this order's key, not merely that
        // some image is shown.
        assertEquals(ready, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text)
    }
}
