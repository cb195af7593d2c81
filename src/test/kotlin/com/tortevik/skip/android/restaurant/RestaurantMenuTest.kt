/*
 * Checks which menu the restaurant screen shows for each station, order mode (now, take-away,
 * pre-order) and serve mode, by reading the types, subtypes and item names in GlobalVars.myMenu.
 * Seed data in TestApp.store is edited before RestaurantScreen is built: opening hours, item
 * availability and types, and extra types. The pre-order slot depends on the clock, so one test
 * moves the default time zone and restores it in finally.
 */
package com.tortevik.skip.android.restaurant

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.globals.GlobalVars
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Job 1: the menu of the checked-in place, by station, order mode and serve mode. */
@RunWith(RobolectricTestRunner::class)
class RestaurantMenuTest {
    @Before
    fun setUp() = TestApp.reset()

    /**
     * Item names across all subtypes in type order; name is itself a list, hence the inner
     * flatMap.
     */
    private fun menu() = GlobalVars.myMenu.subtypes.flatMap { it.items.flatMap { i -> i.name } }

    @Test
    fun menuByStationOrderModeAndServeMode() {
        closedToday("Bistro Nord")
        TestApp.store.menuItem(14)!!.put("availability", 1)   // Brownie: Kitchen, take-away only
        val s = RestaurantScreen()
        // The three order-mode labels come from resources, and find checks that each one is on
        // screen.
        val (now, takeAway, preOrder) = listOf(R.string.pre_order_option_direct, R.string.pre_order_option_ta, R.string.pre_order_option_pre).map { s.string(it) }
        listOf(now, takeAway, preOrder).forEach { s.find(it) }

        // now, served at table 7: the first table-serving station's menu
        s.tap(now)
        s.tap(s.string(R.string.serve_table_selected))
        s.fragment.requireView().findViewById<EditText>(R.id.table_number_edittext).setText("7")
        s.tap(R.id.table_number_btn)
        s.waitForMenu()
        assertEquals(s.string(R.string.serve_table_number, 7), s.text(R.id.serve_text))
        // The expected type list holds Drinks followed by an empty entry.
        assertEquals(listOf("Drinks", ""), GlobalVars.myMenu.type)
        assertEquals(listOf("Coffee", "Soft drinks"), GlobalVars.myMenu.subtypes[0].subtype)
        assertEquals(listOf("Latte", "Cola"), menu())

        // served to self: the station picker, then the Kitchen's types, subtypes and items
        s.tap(R.id.serve_btn)
        s.tap(s.string(R.string.serve_self_selected))
        s.tap("Kitchen", s.fragment.requireView().findViewById(R.id.station_table))
        assertEquals(listOf("Fish soup", "Brownie"), menu())
        s.tap("Food")
        s.tap("Mains")
        s.item("Fish soup")

        s.tap(R.id.pre_order_btn)
        s.tap(takeAway)
        // assertSame: myMenu is the take-away menu object itself, not an equal copy.
        assertSame(GlobalVars.myTakeAwayMenu, GlobalVars.myMenu)
        assertEquals(listOf("Brownie"), menu())

        // pre-order: the first slot is an hour after the next opening
        s.tap(R.id.pre_order_btn)
        s.tap(preOrder)
        s.tap(R.id.pick_datetime_btn)
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // The expected text joins date and time with two spaces, in the same form as the overnight
        // test.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.time) + "  11:00", s.text(R.id.pre_order_datetime))
        assertSame(GlobalVars.myPreOrderMenu, GlobalVars.myMenu)
        assertEquals(listOf("Fish soup"), menu())
    }

    @Test
    fun theStationLabelFollowsThePick() {
        val s = RestaurantScreen("Park Cafe")   // Counter and Terrace (offline), no table service
        s.tap(s.string(R.string.pre_order_option_direct))
        s.waitForMenu()
        val stations = s.fragment.requireView().findViewById<View>(R.id.station_table)
        s.tap("Counter", stations)
        assertEquals("Counter", s.text(R.id.station_text))
        s.tap("Food")
        s.tap("Pastries")
        s.plus("Cinnamon bun")

        // the same station again keeps the basket
        s.tap(R.id.station_btn)
        s.tap("Counter", stations)
        assertEquals(listOf("Cinnamon bun x1"), s.basket())

        s.tap(R.id.station_btn)
        s.tap("Terrace", stations)
        assertEquals("Terrace", s.text(R.id.station_text))
        // The station button shows the offline label after an offline station is picked.
        s.find(s.string(R.string.station_offline_label), s.fragment.requireView().findViewById(R.id.station_btn))
    }

    @Test
    @Config(qualifiers = "sv-rSE")
    fun aSwedishDeviceGetsTheSwedishMenu() {
        val s = RestaurantScreen()
        s.orderNow()
        s.tap("Dryck")
        s.tap("Kaffe")
        s.find("Kaffe med mjölk")
    }

    @Test
    fun anItemWhoseTypeIsNotInTheTypeListIsStillListed() {
        // "snacks" is not one of the seeded types, yet the Cola is still listed in its place.
        TestApp.store.menuItem(12)!!.put("type", "snacks")   // Cola
        RestaurantScreen().orderNow()
        assertEquals(listOf("Latte", "Cola"), menu())
    }

    @Test
    fun shortlyBeforeAnOvernightClosingThePreOrderOffersTonightsOpening() {
        // the app runs where it is about midday now, so closing and opening fall on today
        val zone = TimeZone.getDefault()
        // Chooses a GMT offset that makes local time about midday. At 15:xx UTC the offset is 12 -
        // 15 = -3, giving "GMT-3" and 12:xx local; at 02:xx UTC it gives "GMT+10". %+d always
        // prints the sign.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format(12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))))
        try {
            val hours = SimpleDateFormat("HH:mm", Locale.US)
            val now = Calendar.getInstance()
            // Closing is 30 minutes from now and opening is an hour from now, on every day, so the
            // place closes before it reopens that evening.
            val close = (now.clone() as Calendar).apply { add(Calendar.MINUTE, 30) }
            val open = (now.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 1) }
            TestApp.store.restaurant("Bistro Nord")!!.apply {
                listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun").forEach { put("open$it", hours.format(open.time)).put("close$it", hours.format(close.time)) }
            }
            val s = RestaurantScreen()
            s.tap(s.string(R.string.pre_order_option_pre))
            s.tap(R.id.pick_datetime_btn)
            // The expected slot is an hour after tonight's opening, which is two hours from now.
            open.add(Calendar.HOUR_OF_DAY, 1)
            assertEquals(SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.US).format(open.time), s.text(R.id.pre_order_datetime))
        } finally {
            // The default TimeZone is shared by the whole JVM, so it is restored even if an
            // assertion fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun typeRowsShowTheirListAfterQuickTapsAndInRecycledRows() {
        // Adds eight copies of the first type and of item 1, with types t1 to t8 and ids 101 to
        // 108. That makes the list long enough to scroll and recycle its rows.
        val types = TestApp.store.seed.getJSONArray("types")
        val items = TestApp.store.seed.getJSONObject("menu").getJSONArray("Bistro Nord")
        (1..8).forEach {
            types.put(JSONObject(types.getJSONObject(0).toString()).put("dbName", "t$it").put("english", "Type $it"))
            items.put(JSONObject(items.getJSONObject(1).toString()).put("id", 100 + it).put("type", "t$it"))
        }
        val s = RestaurantScreen()
        s.orderNow()
        val list = s.fragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewRest)
        // Opens every type but the last, scrolling to each one before tapping it.
        GlobalVars.myMenu.type.dropLast(1).forEachIndexed { i, type -> list.scrollToPosition(i); TestApp.settle(); s.tap(type, list) }
        list.scrollToPosition(0)
        TestApp.settle()

        // closed and opened again within the 300 ms animation
        val drinks = s.row("Drinks", list)
        drinks.performClick()
        repeat(3) { shadowOf(Looper.getMainLooper()).runOneTask() }   // three frames; settle() would run the whole animation
        drinks.performClick()
        TestApp.settle()
        s.find("Coffee")

        // closed, its row goes on to show the other, open types as the list scrolls
        s.tap("Drinks")
        // Scrolls 100 pixels at a time, eight times. Each visible row's sub-list must be hidden or
        // have height, so a recycled row showing an open type is never collapsed to zero.
        repeat(8) {
            list.scrollBy(0, 100)
            TestApp.settle()
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.subRecyclerView) }
                .forEach { assertTrue(it.visibility == View.GONE || it.height > 0) }
        }
    }
}
