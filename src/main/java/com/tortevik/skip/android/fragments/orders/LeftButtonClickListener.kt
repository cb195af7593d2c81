/*
 * Installed on the left button of the fragment's two-button pop-up, together with the action to
 * run once the pop-up is gone. onHidden runs at 1000 ms whether or not the fragment is still
 * added. The spinner shown at 250 ms is the fragment's progressBar.
 */
package com.tortevik.skip.android.fragments.orders

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator

internal class LeftButtonClickListener(
    private val fragment: OrderDetailsFragment,
    private val onHidden: () -> Unit) : View.OnClickListener {
    /**
     * Only the left button's listener is cleared here; the right one stays attached while the
     * pop-up slides away.
     */
    override fun onClick(v: View?) {
        // Removing the listener first keeps a second tap from queueing another animation and
        // onHidden call.
        fragment.twoButtonPopUp.leftButton.setOnClickListener(null)

        // Create the animation back to translationY 0
        val hideAnimation = ObjectAnimator.ofFloat(fragment.twoButtonPopUp, "translationY", 0f).apply {
            interpolator = DecelerateInterpolator()
            duration = 250L
        }

        // Execute the animation
        hideAnimation.start()

        // Matches the 250 ms animation, so the spinner shows once the popup is hidden.
        Handler().postDelayed({
            fragment.progressBar.visibility = View.VISIBLE
        }, 250L)

        // Run the callback some time after the animation has finished
        Handler().postDelayed({
            onHidden() // Call the onHidden callback after animation is done
        }, 1000L
        )
    }
}
