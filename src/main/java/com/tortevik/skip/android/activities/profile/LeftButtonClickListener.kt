/*
 * Handles a tap on the popup's left button by animating the popup to translationY 0 over 250 ms.
 * It then shows the progress bar at 250 ms and runs the supplied function at 1000 ms.
 */
package com.tortevik.skip.android.activities.profile

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator

@Suppress("NAME_SHADOWING")
class LeftButtonClickListener(

    val activity: AddCardActivity,
    val function: () -> Unit

) : View.OnClickListener {

    override fun onClick(view: View) {

        // Removing the listener first means further taps on this button cannot schedule the
        // function a second time.
        activity.twoButtonPopUpYellow.leftButton.setOnClickListener(null)

        val moveUp = ObjectAnimator.ofFloat(activity.twoButtonPopUpYellow, "translationY", 0F)
        moveUp.interpolator = DecelerateInterpolator()
        moveUp.duration = 250
        moveUp.start()

        Handler().postDelayed(ShowProgressLeftRunnable(this), 250)

        Handler().postDelayed(InvokeLeftFunctionRunnable(this), 1000)

    }

}
