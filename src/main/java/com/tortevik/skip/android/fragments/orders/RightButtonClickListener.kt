/*
 * The right-button twin of LeftButtonClickListener: the same slide back to 0 and the same spinner
 * timing. It works through the fragment's twoButtonPopUp and progressBar, which must exist before
 * the first click.
 */
package com.tortevik.skip.android.fragments.orders

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator

internal class RightButtonClickListener(
    private val fragment: OrderDetailsFragment,
    private val onHidden: () -> Unit // Callback run after the animation
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Detaching the listener first stops repeated taps from restarting the animation and
        // calling onHidden again.
        fragment.twoButtonPopUp.rightButton.setOnClickListener(null)

        // Create the animation back to translationY 0
        val hideAnimation = ObjectAnimator.ofFloat(fragment.twoButtonPopUp, "translationY", 0f).apply {
            interpolator = DecelerateInterpolator()
            duration = 250L
        }

        // Execute the animation
        hideAnimation.start()

        // The spinner appears just as the 250 ms slide-back ends; onHidden follows 750 ms later.
        Handler().postDelayed({
            fragment.progressBar.visibility = View.VISIBLE
        }, 250L)

        // Run the callback some time after the animation has finished, unless the user has left
        // the screen by then
        Handler().postDelayed({
                // isAdded is checked when the delay ends, not at the tap. Leaving within that
                // second skips onHidden, but the spinner may already have been shown at 250 ms.
                if (fragment.isAdded) onHidden() // Call the onHidden callback after animation is done
            }, 1000L
        )
    }
}
