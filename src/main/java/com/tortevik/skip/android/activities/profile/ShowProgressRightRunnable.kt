/*
 * Makes the owning activity's progress bar visible when the posted delay elapses.
 */
package com.tortevik.skip.android.activities.profile

import android.view.View

internal class ShowProgressRightRunnable(
    private val listener: RightButtonClickListener
) : Runnable {

    override fun run() {

        listener.activity.progressBar.visibility = View.VISIBLE

    }
}
