/*
 * Opens MainActivity from the launcher and waits for the map fragment and the starting calls. It
 * then switches to the Orders tab and waits for that list. Tests read rows and texts through it
 * and open an order's details. Everything happens in the constructor, so the login and the orders
 * must be in the store before an instance is made. Fragments are found by tag and count as shown
 * only while visible.
 */
package com.tortevik.skip.android.orders

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.MainActivity

/** Anna, logged in, with the orders the test put in the backend: the app opened from its launcher on the Orders tab. */
class OrdersScreens {
    /**
     * A property initialiser runs before the init block below, so main already exists when that
     * block starts waiting on it.
     */
    val main = TestApp.launch() as MainActivity

    init {
        TestApp.waitUntil("map") { shown("MAPS_FRAG_TAG") != null }
        TestApp.waitForCalls() // the orders, twice asked for at the start
        main.findViewById<View>(R.id.ordersIcon).performClick()
        TestApp.waitUntil("orders") { shown("ORDERS_FRAG_TAG") != null }
        TestApp.settle()
    }

    /**
     * takeIf(isVisible) makes a fragment that the manager still holds but hides count as absent.
     */
    fun shown(tag: String): Fragment? = main.supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isVisible }

    fun rows(list: Int, text: Int = R.id.order_status_text): List<View> {
        val rv = main.findViewById<RecyclerView>(list)
        // Only the views the RecyclerView has laid out are counted, and of those only the ones
        // containing the given text view. Views without it, such as the rest of a details table,
        // are left out.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<TextView>(text) != null }
    }

    fun texts(list: Int, text: Int = R.id.order_status_text) = rows(list, text).map { it.findViewById<TextView>(text).text.toString() }

    /** Taps the orders-list row of [qrCode] and waits for its details. */
    fun open(list: Int, qrCode: String) {
        // single fails the test if no row, or more than one row, ends with those four characters.
        rows(list).single { it.findViewById<TextView>(R.id.order_status_text).text.endsWith(qrCode.takeLast(4)) }.performClick()
        TestApp.waitUntil("details") { shown("ORDER_DETAILS_FRAG_TAG") != null }
        TestApp.settle()
    }

    fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
}
