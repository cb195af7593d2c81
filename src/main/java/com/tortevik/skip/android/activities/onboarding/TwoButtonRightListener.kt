package com.tortevik.skip.android.activities.onboarding

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator

class TwoButtonRightListener(private val activity: ValidateEmailActivity,private  val onRightClick: () -> Unit): View.OnClickListener{
    override fun onClick(p0: View?) {
        // Both buttons are detached first so a second tap during the delays cannot run onRightClick twice
        // nor the other button's action as well.
        activity.twoButtonPopUp.rightButton.setOnClickListener(null)
        activity.twoButtonPopUp.leftButton.setOnClickListener(null)
        val animation = ObjectAnimator.ofFloat(activity.twoButtonPopUp, "translationY", 0f).apply {
            interpolator = DecelerateInterpolator()
            duration = 250
        }
        animation.start()

        // show the progress bar once the popup has slid away
        Handler().postDelayed({
            activity.progressBar.visibility = View.VISIBLE
        }, 250)

        // 1000 ms leaves time for the 250 ms slide and the progress bar before onRightClick runs.
        Handler().postDelayed({
            onRightClick()
        }, 1000)
    }
}
