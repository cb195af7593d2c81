/*
 * Gives a one-button pop-up click press feedback by fading the button's alpha from 1 to 0.7 over
 * 250 ms. A reset posted 300 ms later, after the fade's last frame, restores the alpha and runs
 * afterAnimation.
 */
package com.tortevik.skip.android.activities

import android.animation.ValueAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator

internal class OneButtonNotificationClick(
    internal val activity: MainActivity,
    internal val afterAnimation: () -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        @Suppress("MagicNumber")
        val anim = ValueAnimator.ofFloat(1f, .7f)
        anim.addUpdateListener(OneButtonNotificationAnimatorUpdate(this))
        anim.interpolator = DecelerateInterpolator()
        @Suppress("MagicNumber")
        anim.duration = 250
        anim.start()

        Handler().postDelayed(OneButtonNotificationReset(this), 300)
    }
}
