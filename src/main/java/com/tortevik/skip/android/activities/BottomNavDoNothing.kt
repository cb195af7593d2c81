/*
 * Wraps MainActivity.doNothing as a no-argument () -> Unit callback.
 */
package com.tortevik.skip.android.activities

internal class BottomNavDoNothing(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.doNothing()
    }
}
