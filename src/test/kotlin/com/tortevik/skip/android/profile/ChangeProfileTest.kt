/*
 * Reaches the change-profile screen from the main screen through the profile, then types a name
 * and the e-mail twice and saves. It checks that the store's user, GlobalVars and the saved
 * preference keys change only when both e-mails are valid and equal, apart from case. An empty
 * name keeps the current one, and the profile shows the new e-mail when it resumes.
 */
package com.tortevik.skip.android.profile

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.profile.ProfileActivity
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A new name and the e-mail typed twice, sent to the backend and kept in GlobalVars and the saved login. */
@RunWith(RobolectricTestRunner::class)
class ChangeProfileTest {
    /**
     * Always read under the first address: after the e-mail changes, the store still keeps the
     * user under that key, as the name checks rely on.
     */
    private val user get() = TestApp.store.users.getValue("anna@example.com")

    @Before
    fun setUp() {
        TestApp.reset()
        TestApp.login("anna@example.com", "Anna Svensson")
    }

    private fun changeProfileScreen(): Activity {
        val main = TestApp.launch()
        main.findViewById<View>(R.id.my_profile_button).performClick()
        val profile = TestApp.next(main)
        profile.findViewById<View>(R.id.change_profile_button).performClick()
        return TestApp.next(profile)
    }

    private fun Activity.save(email: String, retyped: String) {
        findViewById<EditText>(R.id.edit_text_change_mail).setText(email)
        findViewById<EditText>(R.id.edit_text_retype_mail).setText(retyped)
        findViewById<View>(R.id.change_profile_save_button).performClick()
        // Settling after each save lets its effect, or its refusal, land before the next save or
        // assertion.
        TestApp.settle(1500)
    }

    @Test
    fun aNewNameAndEmailAreSavedOnlyWhenBothEmailsAreValidAndEqual() {
        val change = changeProfileScreen()
        change.findViewById<EditText>(R.id.edit_text_change_name).setText("Anna Berg")
        // Two e-mails that differ are refused, then two that match but are malformed. Neither
        // changes the stored e-mail, and the error arrow stays visible.
        change.save("anna.berg@example.com", "anna.berg@example.org")
        change.save("anna.berg@", "anna.berg@")
        assertEquals("anna@example.com", user.email)
        assertEquals(View.VISIBLE, change.findViewById<View>(R.id.change_email_label_arrow).visibility)

        // The two entries differ only in case and are accepted. The saved address is the lowercase
        // form.
        change.save("Anna.Berg@example.com", "anna.berg@example.com")
        TestApp.waitUntil("saved") { GlobalVars.userEmail == "anna.berg@example.com" }
        assertEquals("Anna Berg", user.name)
        assertEquals(listOf("anna.berg@example.com", "Anna Berg"), listOf(GlobalVars.userEmail, GlobalVars.userName))
        SharedPreference(change).run {
            assertEquals(listOf("anna.berg@example.com", "Anna Berg"), listOf(getValueString("userEmailKey"), getValueString("userNameKey")))
        }
    }

    @Test
    fun aNameLeftEmptyKeepsTheCurrentName() {
        changeProfileScreen().save("anna.b@example.com", "anna.b@example.com")
        TestApp.waitUntil("saved") { GlobalVars.userEmail == "anna.b@example.com" }
        assertEquals("Anna Svensson", user.name)
        assertEquals("Anna Svensson", GlobalVars.userName)
    }

    @Test
    fun theProfileShowsTheNewEmailWhenItComesBack() {
        val main = TestApp.launch()
        main.findViewById<View>(R.id.my_profile_button).performClick()
        // The profile is built from the intent main started, keeping the controller so the test
        // can pause and resume it later.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        profile.get().findViewById<View>(R.id.change_profile_button).performClick()
        TestApp.next(profile.get()).save("anna.b@example.com", "anna.b@example.com")
        TestApp.waitUntil("saved") { GlobalVars.userEmail == "anna.b@example.com" }
        // The new e-mail appears after pause and resume, which shows the profile re-reads it on
        // resume.
        profile.pause().resume()
        assertEquals("anna.b@example.com", profile.get().findViewById<TextView>(R.id.registered_email).text.toString())
    }
}
