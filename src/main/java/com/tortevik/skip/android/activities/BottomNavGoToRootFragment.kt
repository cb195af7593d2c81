/*
 * Wraps MainActivity.goToRootFragment as a no-argument () -> Unit callback.
 */
package com.tortevik.skip.android.activities

internal class BottomNavGoToRootFragment(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.goToRootFragment()
    }
}
