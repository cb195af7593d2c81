/*
 * Works the ordering flow through RestaurantScreen, which taps rows by their text and reads the
 * basket back as lines like "Cola x1 +Oat milk". The tests cover the count badge, the options
 * pop-up's mandatory group, comments splitting a row, and the summary's steppers, card change and
 * place info. They also cover the pop-ups that stop the summary from opening: place closed,
 * station offline, no card and no account. Seed data and records in TestApp.store are changed
 * before the step that reads them.
 */
package com.tortevik.skip.android.restaurant

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.stripe.android.Stripe
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.onboarding.RegisterEmailActivity
import com.tortevik.skip.android.activities.profile.AddCardActivity
import com.tortevik.skip.android.globals.GlobalVars
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 2: the basket, its options and comments, the order summary and the checks before it opens. */
@RunWith(RobolectricTestRunner::class)
class RestaurantBasketTest {
    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun itemsOptionsCommentsAndSummary() {
        val s = RestaurantScreen()
        s.orderNow()
        s.tap("Drinks")
        s.tap("Soft drinks")
        s.plus("Cola")
        s.plus("Cola")
        // Two pluses and one minus leave a single Cola, which the badge shows as "1".
        s.minus("Cola")
        assertEquals(listOf("Cola x1"), s.basket())
        assertEquals("1", s.text(R.id.order_button_num_badge))

        // Latte's milk group is mandatory: the button waits for a choice
        s.tap("Coffee")
        s.plus("Latte")
        // Waits for both option groups to load and the progress view to hide; settle then lets the
        // pop-up finish animating.
        TestApp.waitUntil("options") { GlobalVars.myMenuOptions.size == 2 && s.fragment.progressView.visibility == View.GONE }
        TestApp.settle()
        val add = s.fragment.requireView().findViewById<View>(R.id.order_options_btn)
        // Until the mandatory milk choice is made, the add button stays unclickable.
        assertFalse(add.isClickable)
        s.click(s.row("Oat milk"), R.id.order_options_item_checkbox)
        assertTrue(add.isClickable)
        s.tap(R.id.order_options_btn)
        assertEquals(listOf("Cola x1", "Latte x1 +Oat milk"), s.basket())

        // another station starts an empty basket; a comment splits the item's row
        s.tap("Kitchen", s.fragment.requireView().findViewById(R.id.station_table))
        assertEquals(listOf<String>(), s.basket())
        s.tap("Food")
        s.tap("Mains")
        s.plus("Fish soup")
        s.plus("Fish soup")
        // The comment button opens a comment table, and the comment goes into its first row.
        s.click(s.item("Fish soup"), R.id.can_comment_btn)
        val comment = s.row(R.id.item_comment_table, 0)
        comment.findViewById<EditText>(R.id.item_comment_edit).setText("no onion")
        s.click(comment, R.id.add_comment_btn)
        // The commented unit gets its own row ahead of the plain one, so two units become two "x1"
        // lines.
        assertEquals(listOf("Fish soup x1 (no onion)", "Fish soup x1"), s.basket())

        s.openSummary()
        // In the summary, row 1 (the plain soup) goes up to 2 and row 0 (the commented one) goes
        // down to 0. That leaves a single "Fish soup x2" line, and a count formatted with 2.
        s.click(s.row(R.id.order_sum_item_table, 1), R.id.order_sum_item_stepper_plus)
        s.click(s.row(R.id.order_sum_item_table, 0), R.id.order_sum_item_stepper_minus)
        assertEquals(listOf("Fish soup x2"), s.basket())
        assertEquals(s.string(R.string.order_sum_numOfItems, 2), s.text(R.id.order_sum_numOfItems))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun everyOptionOfEveryGroupCanBeTappedInThePopUp() {
        val s = RestaurantScreen()
        s.orderNow()
        s.tap("Drinks")
        s.tap("Coffee")
        s.plus("Latte")
        TestApp.waitUntil("options") { GlobalVars.myMenuOptions.size == 2 && s.fragment.progressView.visibility == View.GONE }
        TestApp.settle()
        // Touches both option checkboxes, then the add button, so the options are kept in the
        // order they were chosen.
        TestApp.touch(s.row("Oat milk").findViewById(R.id.order_options_item_checkbox))
        TestApp.touch(s.row("Extra shot").findViewById(R.id.order_options_item_checkbox))
        TestApp.touch(s.fragment.requireView().findViewById(R.id.order_options_btn))
        assertEquals(listOf("Latte x1 +Oat milk +Extra shot"), s.basket())

        s.openSummary()
        // Set before buying so that the card confirmation succeeds and the order is posted.
        Stripe.paymentsSucceed = true
        s.tap(R.id.order_sum_buy_button)
        TestApp.waitUntil("order placed") { TestApp.store.orders.isNotEmpty() }
        // The placed order's first content entry carries the options by optionName, in the same
        // order.
        val options = TestApp.store.orders.values.single().getJSONArray("content").getJSONObject(0).getJSONArray("options")
        assertEquals(listOf("Oat milk", "Extra shot"), (0 until options.length()).map { options.getJSONObject(it).getString("optionName") })
    }

    /** The one-button pop-up's title once it is up. */
    private fun RestaurantScreen.popUp() = fragment.oneButtonPopUp.let { assertTrue(it.translationY < 0); it.popUpTitle.text.toString() }

    @Test
    fun closedPlaceAndOfflineStationStopTheSummary() {
        val days = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
        val place = TestApp.store.restaurant("Bistro Nord")!!
        // Opening and closing at 00:00 on every day makes the place closed all week.
        days.forEach { place.put("open$it", "00:00").put("close$it", "00:00") }
        val s = RestaurantScreen()
        s.colaInBasket()
        s.pressBasket()
        assertEquals(s.string(R.string.place_closed_title), s.popUp())

        s.fragment.oneButtonPopUp.popUpButton.performClick()
        // After the first pop-up is dismissed, the place reopens (closing at 23:59) and station 0
        // goes offline, so the next press must hit the station check.
        TestApp.settle() // closed first: an answer quicker than the closing animation would open the next pop-up under it, which then pulls it down
        days.forEach { place.put("close$it", "23:59") }
        TestApp.store.seed.getJSONObject("stations").getJSONArray("Bistro Nord").getJSONObject(0).put("online", 0)   // Bar
        s.pressBasket()
        assertEquals(s.string(R.string.station_offline_title), s.popUp())
    }

    @Test
    fun withoutCardOrAccountTheSummaryLeadsToAddingThem() {
        // This user has no card, so the summary is stopped by the no-card pop-up.
        val s = RestaurantScreen(user = "erik@example.com")
        s.colaInBasket()
        s.pressBasket()
        assertEquals(s.string(R.string.order_no_card_title), s.popUp())
        s.fragment.oneButtonPopUp.popUpButton.performClick()
        TestApp.settle()
        assertEquals(AddCardActivity::class.java.name, shadowOf(s.main).nextStartedActivity.component!!.className)
        // The pop-up's button starts AddCardActivity and sets addingCardLater.
        assertTrue(GlobalVars.addingCardLater)

        // Clearing loggedInUser stands for a visitor without an account; the pop-up then leads to
        // registration and sets addingProfileLater.
        GlobalVars.loggedInUser = null
        s.pressBasket()
        assertEquals(s.string(R.string.order_no_account_title), s.popUp())
        s.fragment.oneButtonPopUp.popUpButton.performClick()
        TestApp.settle()
        assertEquals(RegisterEmailActivity::class.java.name, shadowOf(s.main).nextStartedActivity.component!!.className)
        assertTrue(GlobalVars.addingProfileLater)
    }

    @Test
    fun changeTheCardAndReadThePlaceInfo() {
        TestApp.store.cards.getValue("anna@example.com").let {
            // Each extra card is a copy of the first with its own brand, last four digits and id,
            // and is not the default.
            it += JSONObject(it[0].toString()).put("brand", "mastercard").put("last4String", "5555").put("sourceId", "pm_annamc5555").put("defaultSource", "no")
            it += JSONObject(it[0].toString()).put("brand", "discover").put("last4String", "1117").put("sourceId", "pm_annadisc1117").put("defaultSource", "no")
        }
        val s = RestaurantScreen()
        s.colaInBasket()
        s.openSummary()
        // The summary starts on the default card, which ends in 4242.
        assertTrue(s.text(R.id.order_sum_card_number).endsWith("4242"))
        s.tap(R.id.order_sum_change_card_btn)
        // Row 1 of the change-card list is the mastercard copy.
        s.row(R.id.order_sum_card_table, 1).performClick()
        TestApp.settle()
        assertEquals("pm_annamc5555", s.fragment.chosenCard.pmId)
        assertTrue(s.text(R.id.order_sum_card_number).endsWith("5555"))
        // a brand without its own picture still shows its own number, in the list and once chosen
        s.tap(R.id.order_sum_change_card_btn)
        // Row 2 is the discover copy.
        val discover = s.row(R.id.order_sum_card_table, 2)
        assertTrue(discover.findViewById<TextView>(R.id.change_card_card_number).text.endsWith("1117"))
        discover.performClick()
        TestApp.settle()
        assertTrue(s.text(R.id.order_sum_card_number).endsWith("1117"))

        s.tap(R.id.order_sum_info_btn)
        val info = s.fragment.requireView().findViewById<View>(R.id.rest_info_view)
        // The info view slides up when opened and is back at translationY 0 after OK.
        assertTrue(info.translationY < 0)
        assertEquals("Bistro Nord", s.text(R.id.rest_info_venue))
        assertEquals(s.string(R.string.rest_info_company_name, "Nord AB"), s.text(R.id.rest_info_company_name))
        s.tap(R.id.rest_info_ok_btn)
        assertEquals(0f, info.translationY)
    }
}
