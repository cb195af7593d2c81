/*
 * Tests call reset, optionally login, then launch. next follows each startActivity and records the
 * new activity's controller. waitUntil, waitForCalls, settle and touch advance the main looper by
 * hand while background threads keep running. Backend.store is the lock that waitUntil and the
 * Backend's server thread share.
 */
package com.tortevik.skip.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.stripe.android.Stripe
import com.tortevik.skip.android.activities.LauncherActivity
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.SharedPreference
import com.tortevik.skip.android.model.BadgeCountModel
import com.tortevik.skip.data.DataConstants
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.Backend
import java.io.File
import java.time.Duration

/**
 * Test support: the backend stand-in in-process with the app pointed at it, the app's shared state
 * back to its defaults, a saved login, the app started from its launcher, and waiting for the work
 * that runs off the main thread.
 */
object TestApp {
    val store get() = Backend.store

    /**
     * Call first in every test: the calls that an earlier test's screens started ended, then the backend
     * up and reseeded, GlobalVars and the Stripe stand-in reset.
     */
    fun reset() {
        // Waiting first lets the callbacks of the previous test's calls run before the state below
        // is reset, so they cannot write GlobalVars afterwards.
        waitForCalls()
        val base = Backend.start()
        Backend.reset()
        DataConstants.endpointURL = base + "api/test/v1/"
        DataConstants.endpointAdminURL = base + "api/admin/"
        // Stripe.paymentsSucceed starts each test false; a test that needs another value sets it
        // after reset.
        Stripe.paymentsSucceed = false
        // Fields not listed here keep whatever the last test left: the screen metrics, the three
        // station menus, deviceToken, installationId and publishableKey.
        GlobalVars.apply {
            currentFragTag = ""; mainIsInFront = false; isAppInForeground = false; isAppInBackground = false
            pushReroute = false; notificationCategory = ""; selectedQrCode = null
            onboarding = false; addingCardLater = false; addingProfileLater = false; refreshProfile = false
            loggedInUser = null; userEmail = null; userName = null
            emailToValidate = ""; nameToValidate = ""; fourDigitNum = ""
            alreadyRegisteredUser = ""; alreadyRegisteredEmail = ""; alreadyRegisteredName = ""
            skipPlaces = mutableListOf(); selectedRestaurant = ""; selectedColorPalette = ""; selectedCurrency = ""
            myUrlLinks = listOf(); myCards = mutableListOf()
            myOrders = mutableListOf(); myPendingOrders = mutableListOf(); myReadyOrders = mutableListOf()
            myCompletedOrders = mutableListOf(); myCancelledOrders = mutableListOf(); myBadges = BadgeCountModel(0, 0, 0, 0)
            myMenus = mutableListOf(); myMenuOptions = mutableListOf(); menuTypes = mutableListOf(); menuSubtypes = mutableListOf()
            newOrder = mutableListOf(); newOrderDense = mutableListOf(); restRepoFirstItemHeight = 0; language = "english"
        }
    }

    /** Saves a login as the onboarding does, so the launcher restores it; registers the user in the backend. */
    fun login(email: String, name: String = "Test User") {
        // The email is passed twice to registerUser and is also saved as loggedInUserKey, so the
        // saved login and the Backend's user share that one string.
        store.registerUser(email, email, name)
        // Saved through the app's own SharedPreference class under the keys LauncherActivity
        // reads, so this must run before launch.
        SharedPreference(RuntimeEnvironment.getApplication()).apply {
            save("loggedInUserKey", email)
            save("userEmailKey", email)
            save("userNameKey", name)
        }
    }

    /** Starts the launcher and returns the screen it sends the user to, once that screen is set up. */
    fun launch(): Activity = next(Robolectric.buildActivity(LauncherActivity::class.java).setup().get())

    /** The activity that `from` started last, built and set up with its intent. */
    fun next(from: Activity): Activity {
        // Throws when the activity started nothing, for example when it only finished. Reading
        // nextStartedActivity also takes that intent off the queue, so a second call sees the next
        // one.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).also { controller = it }.setup().get()
    }

    /** The controller of the activity that next() set up last, to pause and resume it. */
    lateinit var controller: ActivityController<out Activity>

    /**
     * Runs the main looper (and its delayed tasks) until the condition holds; background calls run meanwhile.
     * The condition is read under the backend stand-in's lock, which its server thread holds while it answers.
     */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val holds = { synchronized(Backend.store, condition) }
        // The deadline is 30 s of wall-clock time, not looper time. Each round idles the looper 50
        // ms and sleeps 5 ms so background threads get to run.
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            if (holds()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        // One last check after the deadline lets a condition that became true in the final round
        // still pass.
        if (!holds()) throw AssertionError("timed out waiting for $what")
    }

    /**
     * Waits until the app's calls have ended and their results have run on the main looper: in three looks
     * in a row no coroutine runs on a worker thread and no HTTP call is open (OkHttp names its thread after it).
     */
    fun waitForCalls() {
        var quiet = 0
        waitUntil("the app's calls") {
            // && binds tighter than ||, so an OkHttp thread counts as busy in any state but a
            // coroutine worker only while RUNNABLE. Workers parked by the pool therefore do not
            // keep the wait going.
            val busy = Thread.getAllStackTraces().keys.any {
                it.name.startsWith("OkHttp http") || it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE
            }
            if (busy) quiet = 0
            // quiet counts consecutive quiet looks and is reset by any busy one. Quiet, busy,
            // quiet, quiet, quiet returns on the fifth look.
            !busy && ++quiet >= 3
        }
    }

    /** Lets pending main-looper work and animations finish. */
    fun settle(millis: Long = 2000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** A real tap at the centre of `view` once the screen has settled, dispatched to its window: whatever lies on top there takes it. */
    fun touch(view: View) {
        settle()
        // getLocationInWindow gives the top-left corner in window coordinates, which is what the
        // root view's dispatch uses. Adding half the size aims at the centre, so left 100 and
        // width 200 give x 200.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        // DOWN then UP with the same timestamp, so the tap has no duration and cannot be read as a
        // long press.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        settle()
    }

    /** Draws the window of `screen` at its own size into `file` (PNG), as a user sees it. */
    fun screenshot(screen: Activity, file: String) {
        val root = screen.window.decorView
        // The window must be laid out first: a width or height of 0 makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
