/*
 * Drives the contact screen, opened from the main screen's side menu. The send button is enabled
 * only when a smiley is checked and the message is not empty. The message field drops "{". A
 * backend outage ends in a toast, and a later send records the feedback in the store, shows a
 * pop-up and clears the message.
 */
package com.tortevik.skip.android.push

import android.view.View
import android.widget.CheckBox
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.ContactUsActivity
import com.tortevik.skip.android.globals.GlobalVars
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Contact us, opened from the side menu of the main screen. */
@RunWith(RobolectricTestRunner::class)
class ContactUsTest {
    @Test
    fun feedbackWithASmileyAndAMessageIsSentAndConfirmed() {
        TestApp.reset()
        TestApp.login("anna@example.com")
        val main = TestApp.launch()
        // A non-empty fragment tag means the main screen has shown its content.
        TestApp.waitUntil("main screen") { GlobalVars.currentFragTag.isNotEmpty() }
        main.findViewById<View>(R.id.contact_us_button).performClick()
        val contact = TestApp.next(main) as ContactUsActivity
        val send = contact.findViewById<View>(R.id.contact_us_send_btn)
        val happy = contact.findViewById<CheckBox>(R.id.happy_feedback_checkbox)
        val sad = contact.findViewById<CheckBox>(R.id.sad_feedback_checkbox)

        contact.messageEditText.setText("Great coffee")
        // The appended "{" is rejected, so the text stays as it was.
        contact.messageEditText.append("{")
        assertEquals("Great coffee", contact.messageEditText.text.toString())
        assertFalse("no smiley", send.isEnabled)
        happy.isChecked = true
        assertTrue(send.isEnabled)

        // With store.down set, the send fails; the test waits for the progress overlay to close
        // and then reads the toast.
        TestApp.store.down = true
        send.performClick()
        TestApp.waitUntil("overlay closed") { contact.progressView.visibility == View.GONE }
        assertEquals(contact.getString(R.string.no_backend_response_message), ShadowToast.getTextOfLatestToast())
        TestApp.store.down = false
        TestApp.touch(send)
        TestApp.waitUntil("feedback recorded") { TestApp.store.feedback.isNotEmpty() }
        TestApp.store.feedback.single().run {
            // The happy smiley is sent as feedback "1", along with the customer id and the message
            // text.
            assertEquals(listOf("anna@example.com", "1", "Great coffee"), listOf(get("customerId"), get("feedback"), get("text")))
        }
        // A negative translationY means the pop-up has slid up into view.
        TestApp.waitUntil("sent pop-up") { contact.findViewById<View>(R.id.contact_us_ok_popup).translationY < 0 }
        assertEquals("", contact.messageEditText.text.toString())

        sad.isChecked = true
        // With the message cleared, checking a smiley is not enough: both conditions are needed to
        // enable send.
        assertFalse("no message", send.isEnabled)
    }
}
