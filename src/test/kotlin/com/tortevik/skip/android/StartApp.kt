/*
 * Drives one launch in a fixed order: reset first, then the optional saved login, because the
 * launcher reads the login as it starts. The fragment lookup is a lambda, so each call reads the
 * fragment manager afresh. Only a MainActivity is waited on for a fragment, and settle then lets
 * animations finish before the screenshot.
 */
package com.tortevik.skip.android

import androidx.fragment.app.FragmentActivity
import com.tortevik.skip.android.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start command (not one of the tests): starts the backend stand-in, launches
 * LauncherActivity on a phone-sized display, waits until the screen it lands on is set up, prints it
 * and saves it to target/screenshot.png. `-Demail=anna@example.com` starts with that user's login saved.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun start() {
        TestApp.reset()
        System.getProperty("email")?.let { TestApp.login(it) }
        val screen = TestApp.launch()
        // lastOrNull takes the last visible fragment in the manager's list when more than one is
        // visible.
        val fragment = { (screen as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.isVisible } }
        if (screen is MainActivity) TestApp.waitUntil("Main's fragment") { fragment() != null }
        TestApp.settle()
        println("Screen: ${screen.javaClass.simpleName}" + (fragment()?.let { " / ${it.javaClass.simpleName}" } ?: ""))
        TestApp.screenshot(screen, "target/screenshot.png")
        println("Screenshot: target/screenshot.png")
    }
}
