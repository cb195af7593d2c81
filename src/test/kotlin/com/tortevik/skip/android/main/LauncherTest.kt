/*
 * Launches the app's entry activity with and without a saved login, and checks which screen
 * TestApp.launch returns and which user globals end up filled. TestApp.login saves the user before
 * launch, and the launcher reads it back into loggedInUser, userEmail and userName.
 */
package com.tortevik.skip.android.main

import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.activities.onboarding.GreetingsActivity
import com.tortevik.skip.android.globals.GlobalVars
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launcher restores the saved login and routes to Main, or to onboarding for a new user. */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun savedUserIsRestoredAndSentToMain() {
        TestApp.login("anna@example.com", "Anna")
        assertTrue(TestApp.launch() is MainActivity)
        assertEquals("anna@example.com", GlobalVars.loggedInUser)
        assertEquals("anna@example.com", GlobalVars.userEmail)
        assertEquals("Anna", GlobalVars.userName)
    }

    @Test
    fun newUserIsSentToTheFirstOnboardingScreen() {
        assertTrue(TestApp.launch() is GreetingsActivity)
        // With nothing saved, loggedInUser stays null and the greetings screen opens.
        assertNull(GlobalVars.loggedInUser)
    }
}
