package com.tortevik.skip.android.activities.profile

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator

internal class TwoButtonPopUpDismissListener(
    private val activity: ProfileActivity,
    private val function: () -> Unit) : View.OnClickListener {
    /**
     * The left button's listener is cleared first so it cannot fire again while the popup animates
     * away and the callback is pending.
     */
    override fun onClick(popUp: View?) {
        // remove left button click listener
        activity.twoButtonPopUp.leftButton.setOnClickListener(null)

        // animate popup back to translationY 0
        val animator = ObjectAnimator.ofFloat(activity.twoButtonPopUp, "translationY", 0f)
            .apply {
                interpolator = DecelerateInterpolator()
                // Matches the 250 ms delay below, so the progress bar appears just as the popup
                // settles.
                duration = 250L
            }
        animator.start()

        // display progress bar once the animation has finished
        Handler().postDelayed({ activity.progressBar.visibility = View.VISIBLE }, 250L)

        // invoke callback after delay
        Handler().postDelayed({
            // Runs 1000 ms after the tap, 750 ms after the animation ends.
            function.invoke()
        }, 1000L)
    }
}
