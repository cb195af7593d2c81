/*
 * Handles the two-button pop-up's right button. It removes its own listener so that repeat taps do
 * nothing, slides the pop-up to translationY 0 over 250 ms, shows the progress bar when the slide
 * ends, and at 1000 ms recolours the pop-up and runs afterAnimation.
 */
package com.tortevik.skip.android.activities

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator

import kotlin.jvm.internal.Ref

internal class TwoButtonRightClick(
    internal val activity: MainActivity,
    private val noNetworkPopUpAnim: Ref.ObjectRef<ObjectAnimator>,
    internal val afterAnimation: () -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.twoButtonPopUp.rightButton.setOnClickListener(null)
        // Keeps the animator in the shared ref, so that code holding the same ref sees it.
        noNetworkPopUpAnim.element = activity.twoButtonPopUp.let {
            ObjectAnimator.ofFloat(it, "translationY", 0f)
        }
        noNetworkPopUpAnim.element?.let {
            it.interpolator = DecelerateInterpolator()
            it.setDuration(250)
        }
        noNetworkPopUpAnim.element?.start()

        Handler().postDelayed(TwoButtonRightShowProgress(this), 250)
        Handler().postDelayed(TwoButtonRightFinish(this), 1000)
    }
}
