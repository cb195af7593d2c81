/*
 * Drives the onboarding screens under Robolectric by clicking views and setting text the way a
 * user would, then checks the screens that get started and what is left in the fake store, the
 * shared preferences and GlobalVars. Each test starts from TestApp.reset(). It reaches the
 * register form through registerScreen, and usually the validation screen through codeScreenFor.
 * Codes are never hard-coded: they are read back from store.validationCodes, keyed by the
 * lowercased e-mail. Backend failure is brought on by setting store.down just before the step
 * whose call should fail.
 */
package com.tortevik.skip.android.onboarding

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.activities.onboarding.PreAddCardActivity
import com.tortevik.skip.android.activities.onboarding.ValidateEmailActivity
import com.tortevik.skip.android.activities.profile.AddCardActivity
import com.tortevik.skip.android.activities.profile.ProfileActivity
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.SharedPreference
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Greetings → permissions → name and e-mail → the e-mailed code → registered or logged in again. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * A getter, not a stored value, so every access goes to TestApp.store afresh rather than to
     * whatever it held when the test object was built.
     */
    private val store get() = TestApp.store

    /**
     * Runs before every test, so none of them starts from what an earlier test left in the store
     * or the app's state.
     */
    @Before
    fun setUp() = TestApp.reset()

    /** From the launcher to the name and e-mail screen. */
    private fun registerScreen(): Activity {
        val greetings = TestApp.launch()
        greetings.findViewById<View>(R.id.next_button_1).performClick()
        // TestApp.next is handed the screen that was just left and gives back the one it started,
        // so each click must come before its matching next call.
        val permissions = TestApp.next(greetings)
        permissions.findViewById<View>(R.id.next_button_22).performClick()
        return TestApp.next(permissions)
    }

    /** From the launcher to the validation screen, for the given name and e-mail; a malformed e-mail is refused first. */
    private fun codeScreenFor(name: String, email: String): Activity {
        val register = registerScreen()
        register.findViewById<EditText>(R.id.registerNameInput).setText(name)
        // An e-mail without an at sign is tried first with the name already set. The assertion
        // that nothing started means every caller of this helper also checks that refusal.
        register.findViewById<EditText>(R.id.registerEmailInput).setText("no-at-sign.example.com")
        register.findViewById<View>(R.id.registerNextButton).performClick()
        TestApp.settle(500)
        assertNull(shadowOf(register).nextStartedActivity)
        register.findViewById<EditText>(R.id.registerEmailInput).setText(email)
        register.findViewById<View>(R.id.registerNextButton).performClick()
        // The valid e-mail leads to a code being sent, so the screen starts only after the call
        // returns and is polled for. peekNextStartedActivity leaves the intent in place for
        // TestApp.next to take.
        TestApp.waitUntil("validation screen") { shadowOf(register).peekNextStartedActivity() != null }
        // Checking the type here makes a wrong screen fail at once instead of later in the test.
        return TestApp.next(register).also { assertTrue(it is ValidateEmailActivity) }
    }

    @Test
    fun anEmptyEmailIsMarkedAsAnError() {
        val register = registerScreen()
        register.findViewById<View>(R.id.registerNextButton).performClick()
        // Compares the resolved colour ints, so the check follows the nokColor resource whatever
        // its value. With both fields empty, Next only marks the hint and starts nothing.
        assertEquals(register.getColor(R.color.nokColor), register.findViewById<EditText>(R.id.registerEmailInput).currentHintTextColor)
        assertNull(shadowOf(register).nextStartedActivity)
    }

    private fun enterCode(validate: Activity, code: String) =
        validate.findViewById<EditText>(R.id.edit_text_code).setText(code)

    /**
     * The button is looked up on every call. Its enabled state is how the tests learn whether the
     * typed code and the terms box are accepted.
     */
    private fun next(validate: Activity) = validate.findViewById<View>(R.id.code_next_btn)

    @Test
    fun newUserRegistersThenAddsACardOrGoesToTheProfile() {
        // The e-mail is typed in mixed case but read back from the store under its lowercase form,
        // which shows the address is lowercased before it is sent.
        val validate = codeScreenFor("Nora Lind", "Nora@Example.com")
        val sent = store.validationCodes.getValue("nora@example.com")
        validate.findViewById<CheckBox>(R.id.approve_skip_terms_checkbox).isChecked = true
        // Picks a code sure to differ from the one sent: "2222" if the sent code is "1111",
        // otherwise "1111". Even with the terms box checked, Next stays disabled.
        enterCode(validate, if (sent == "1111") "2222" else "1111")
        assertFalse(next(validate).isEnabled)

        // Clearing first means the wait below can only succeed on a code sent by the resend
        // button, not on the first one.
        store.validationCodes.clear()
        validate.findViewById<View>(R.id.send_code_again_button).performClick()
        TestApp.waitUntil("a new code") { store.validationCodes["nora@example.com"] != null }
        enterCode(validate, store.validationCodes.getValue("nora@example.com"))
        assertTrue(next(validate).isEnabled)
        // A two-character code disables Next again, so the enabled state follows the current text
        // rather than staying on once set.
        enterCode(validate, "12")
        assertFalse(next(validate).isEnabled)
        enterCode(validate, store.validationCodes.getValue("nora@example.com"))
        next(validate).performClick()
        TestApp.waitUntil("pre add card") { shadowOf(validate).peekNextStartedActivity() != null }

        // The name is stored as typed, and the login key holds the lowercased e-mail.
        assertEquals("Nora Lind", store.users.getValue("nora@example.com").name)
        assertEquals("nora@example.com", SharedPreference(validate).getValueString("loggedInUserKey"))
        val preAddCard = TestApp.next(validate) as PreAddCardActivity
        preAddCard.findViewById<View>(R.id.pre_add_card_button).performClick()
        // nextStartedActivity takes this intent out of the queue, so TestApp.next below receives
        // the profile started by the postpone button.
        assertEquals(AddCardActivity::class.java.name, shadowOf(preAddCard).nextStartedActivity.component!!.className)
        preAddCard.findViewById<View>(R.id.postpone_add_card_button).performClick()
        val profile = TestApp.next(preAddCard) as ProfileActivity

        // "done" at the end of the onboarding opens Main in a new task
        profile.findViewById<View>(R.id.registration_done_btn).performClick()
        val main = shadowOf(profile).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The flags are compared for equality, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        assertFalse(GlobalVars.onboarding)
    }

    @Test
    fun aDemoAddressValidatesWithTheCodeThatWasSent() {
        // The demo address goes through the same refusal and sending steps as any other, and its
        // sent code is read back the same way.
        val validate = codeScreenFor("Tess", "testuser@demo-app.example")
        validate.findViewById<CheckBox>(R.id.approve_skip_terms_checkbox).isChecked = true
        enterCode(validate, store.validationCodes.getValue("testuser@demo-app.example"))
        assertTrue(next(validate).isEnabled)
    }

    @Test
    fun theTermsButtonOpensNothingWhileTheLinksHaveNotLoaded() {
        val register = registerScreen()
        // No name is typed, yet the form still moves on to validation.
        register.findViewById<EditText>(R.id.registerEmailInput).setText("nora@example.com")
        register.findViewById<View>(R.id.registerNextButton).performClick()
        TestApp.waitUntil("validation screen") { shadowOf(register).peekNextStartedActivity() != null }
        // The store goes down after the validation screen was started but before it is created, so
        // the calls it makes on coming up fail and the terms links never load.
        store.down = true
        val validate = TestApp.next(register)
        // Lets those failing calls finish before the tap, so the button is tried in the state
        // where nothing loaded.
        TestApp.waitForCalls()
        shadowOf(validate.application).checkActivities(true) // an intent nothing handles throws, as on a device
        validate.findViewById<View>(R.id.approve_skip_terms_button).performClick()
        // Because checkActivities makes an unresolvable intent throw, this assertion can pass only
        // if the button started nothing at all.
        assertNull(shadowOf(validate).nextStartedActivity)
    }

    @Test
    fun existingUserSendsAChangedNameAndGetsTheirCards() {
        val validate = codeScreenFor("Anna S", "anna@example.com")
        // The code is typed before the terms box is checked here, the reverse of the new-user
        // test, and Next is still pressed successfully.
        TestApp.settle(4000) // the "welcome back" note
        enterCode(validate, store.validationCodes.getValue("anna@example.com"))
        validate.findViewById<CheckBox>(R.id.approve_skip_terms_checkbox).isChecked = true
        next(validate).performClick()
        TestApp.waitUntil("profile") { shadowOf(validate).peekNextStartedActivity() != null }

        // The changed name reaches both the store and the saved preferences.
        assertEquals("Anna S", store.users.getValue("anna@example.com").name)
        assertEquals("anna@example.com", SharedPreference(validate).getValueString("loggedInUserKey"))
        assertEquals("Anna S", SharedPreference(validate).getValueString("userNameKey"))
        // The user's saved cards are loaded into GlobalVars.myCards, and the returning user goes
        // straight to the profile instead of the pre-add-card screen.
        assertEquals(listOf("pm_annavisa4242"), GlobalVars.myCards.map { it.pmId })
        assertEquals(ProfileActivity::class.java.name, shadowOf(validate).nextStartedActivity.component!!.className)
    }

    @Test
    fun anExistingUsersRetryAfterABackendErrorRetriesTheExistingUserPath() {
        val validate = codeScreenFor("Erik B", "erik.berg@example.com")
        TestApp.settle(4000)
        enterCode(validate, store.validationCodes.getValue("erik.berg@example.com"))
        validate.findViewById<CheckBox>(R.id.approve_skip_terms_checkbox).isChecked = true
        // The store goes down only after the code is entered, so the only call that fails is the
        // one behind Next.
        store.down = true
        next(validate).performClick()
        val popUp = validate.findViewById<TwoButtonPopUp>(R.id.val_code_two_button_popup)
        // A negative translationY means the pop-up has slid up into view. All these tests use that
        // check to tell a pop-up is shown.
        TestApp.waitUntil("retry prompt") { popUp.translationY < 0 }
        store.down = false
        popUp.rightButton.performClick()
        TestApp.waitUntil("profile") { shadowOf(validate).peekNextStartedActivity() != null }
        // The list is compared in order and holds only two keys, so the retry updated an existing
        // user rather than registering a new one.
        assertEquals(listOf("anna@example.com", "erik@example.com"), store.users.keys.toList())
        assertEquals("Erik B", store.users.getValue("erik@example.com").name)
        assertEquals("erik@example.com", GlobalVars.loggedInUser)
    }
}
