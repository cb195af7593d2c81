/*
 * Exercises the profile screen under Robolectric. Each test resets TestApp, logs a user in,
 * launches the main screen and clicks through to the profile. Assertions compare three sources:
 * the views on screen, GlobalVars.myCards as the app holds it, and TestApp.store's cards, users
 * and detached payment methods. Card rows come through row(), which forces a layout before looking
 * up a view holder. Each step that reaches the store is followed by a wait on a visible condition
 * before anything is asserted.
 */
package com.tortevik.skip.android.profile

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.onboarding.RegisterEmailActivity
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.SharedPreference
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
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
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The profile screen of a logged-in user: its cards, their status, default, delete, and the profile's deletion. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * A getter, so every access reads TestApp.store again instead of keeping the object that
     * existed when the test instance was built.
     */
    private val store get() = TestApp.store
    private val anna = "anna@example.com"

    @Before
    fun setUp() {
        TestApp.reset()
        TestApp.login(anna, "Anna Svensson")
    }

    /**
     * Builds a non-default, active card record in the store's JSON shape. last4String is the last
     * four characters of pmId, and the fingerprint is derived from pmId. The year keeps only its
     * last two digits through year % 100.
     */
    private fun card(pmId: String, month: Int, year: Int, type: String) = JSONObject().put("brand", "mastercard")
        .put("last4String", pmId.takeLast(4)).put("sourceFingerprint", "fp$pmId").put("sourceId", pmId)
        .put("defaultSource", "no").put("endMonth", month).put("endYear", year % 100).put("active", "active").put("type", type)

    /**
     * Without a measure and layout pass the RecyclerView may have no view holders yet, so
     * findViewHolderForAdapterPosition would return null and the !! would throw. Both dimensions
     * are set EXACTLY so the table gets a fixed size regardless of its parent.
     */
    private fun row(profile: Activity, index: Int): View {
        val table = profile.findViewById<RecyclerView>(R.id.card_table_rv)
        table.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        table.layout(0, 0, 1080, 1920)
        return table.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * The sourceIds of the user's stored cards marked "yes" as default; the tests expect exactly
     * one.
     */
    private fun defaults() = store.cards.getValue(anna).filter { it.getString("defaultSource") == "yes" }.map { it.getString("sourceId") }

    @Test
    fun showsCardsWithStatusSetsDefaultDeletesACardAndTheProfile() {
        // Calendar months are zero-based, so the +1 below gives 1 to 12. Cloning keeps now
        // unchanged. In January, lastMonth rolls back to December of the previous year, so its
        // year differs as well.
        val now = Calendar.getInstance()
        val lastMonth = (now.clone() as Calendar).apply { add(Calendar.MONTH, -1) }
        store.cards.getValue(anna) += card("pm_soon1234", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR), "company")
        store.cards.getValue(anna) += card("pm_old5678", lastMonth.get(Calendar.MONTH) + 1, lastMonth.get(Calendar.YEAR), "company")

        val main = TestApp.launch()
        // Three cards: the seeded one plus the two added above.
        TestApp.waitUntil("Main's cards") { GlobalVars.myCards.size == 3 }
        main.findViewById<View>(R.id.my_profile_button).performClick()
        val profile = TestApp.next(main)
        // Opening the profile makes the app work out each card's status and write it back; the
        // wait ends once the store holds an "expired" entry.
        TestApp.waitUntil("status sent") { store.cards.getValue(anna).any { it.getString("active") == "expired" } }
        assertEquals("Anna Svensson", profile.findViewById<TextView>(R.id.name_title).text.toString())
        assertEquals(anna, profile.findViewById<TextView>(R.id.registered_email).text.toString())
        // Statuses follow card order: seeded card, this month's card, last month's card.
        assertEquals(listOf("active", "expiring soon", "expired"), GlobalVars.myCards.map { it.active })
        assertEquals(listOf("active", "expiring soon", "expired"), store.cards.getValue(anna).map { it.getString("active") })
        assertEquals(3, profile.findViewById<RecyclerView>(R.id.card_table_rv).adapter!!.itemCount)

        // Row 1 is the card that expires this month.
        row(profile, 1).findViewById<View>(R.id.card_default_btn).performClick()
        TestApp.waitUntil("default set") { GlobalVars.myCards.getOrNull(1)?.isDefault == "yes" }
        assertEquals(listOf("pm_soon1234"), defaults())

        // the default company card goes; the other company card becomes the default
        row(profile, 1).findViewById<View>(R.id.card_delete_btn).performClick()
        // The wait ends only when the other company card is the single default left.
        TestApp.waitUntil("card deleted") { defaults() == listOf("pm_old5678") }
        // The deleted card's id is recorded as detached.
        assertEquals(listOf("pm_soon1234"), store.detachedPMs)
        assertEquals(listOf("pm_annavisa4242", "pm_old5678"), store.cards.getValue(anna).map { it.getString("sourceId") })

        profile.findViewById<View>(R.id.delete_profile_button).performClick()
        // Lets the confirmation pop-up animate in before its right button is clicked.
        TestApp.settle(500)
        profile.findViewById<TwoButtonPopUp>(R.id.profile_delete_ok_popup).rightButton.performClick()
        // Profile deletion ends by starting another activity; once it starts, the user record, the
        // stored login key and the target screen are checked.
        TestApp.waitUntil("profile deleted") { shadowOf(profile).peekNextStartedActivity() != null }
        assertFalse(store.users.containsKey(anna))
        assertTrue(SharedPreference(profile).getValueString("loggedInUserKey").isNullOrEmpty())
        assertEquals(RegisterEmailActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun aTouchOnACardsChangeButtonSlidesItOpenToItsButtons() {
        // Runs with a fixed screen size and density, and drives the buttons through TestApp.touch
        // instead of performClick.
        val main = TestApp.launch()
        TestApp.waitUntil("Main's cards") { GlobalVars.myCards.isNotEmpty() }
        main.findViewById<View>(R.id.my_profile_button).performClick()
        val profile = TestApp.next(main)
        // The rows exist only once the progress view has gone.
        TestApp.waitUntil("cards shown") { profile.findViewById<View>(R.id.progress_view_profile).visibility == View.GONE }
        TestApp.settle()
        val row = profile.findViewById<RecyclerView>(R.id.card_table_rv).findViewHolderForAdapterPosition(0)!!.itemView
        // The bookmark icon is touched first; the assertion below shows the card list is still
        // just the seeded card.
        TestApp.touch(row.findViewById(R.id.bookmark_icon))
        TestApp.touch(row.findViewById(R.id.cardChangeButton))
        assertEquals(listOf("pm_annavisa4242"), GlobalVars.myCards.map { it.pmId })
        // A negative translationX means the row's container slid left to uncover its buttons.
        assertTrue(row.findViewById<View>(R.id.card_item_container).translationX < 0)

        TestApp.touch(row.findViewById(R.id.card_delete_btn))
        TestApp.waitUntil("card deleted") { store.detachedPMs == listOf("pm_annavisa4242") }
    }

    @Test
    fun theDemoAccountOnlyGetsANote() {
        // Logs in a second time with the demo address, replacing the login from setUp.
        TestApp.login("testuser@demo-app.example")
        val profile = TestApp.next(TestApp.launch().apply { findViewById<View>(R.id.my_profile_button).performClick() })
        profile.findViewById<View>(R.id.delete_profile_button).performClick()
        TestApp.settle(500)
        assertEquals(profile.getString(R.string.profile_delete_testuser_message), ShadowToast.getTextOfLatestToast())
        // The delete confirmation stays at translationY 0, so it is never shown; only the toast
        // appears.
        assertEquals(0f, profile.findViewById<TwoButtonPopUp>(R.id.profile_delete_ok_popup).translationY)
    }
}
