package com.tortevik.skip.android.activities.onboarding

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator

class TwoButtonLeftListener(private val activity: ValidateEmailActivity,private  val onLeftClick: () -> Unit): View.OnClickListener{
    override fun onClick(p0: View?) {
        // Both buttons are detached first so a second tap during the delays cannot run onLeftClick twice
        // nor the other button's action as well.
        activity.twoButtonPopUp.leftButton.setOnClickListener(null)
        activity.twoButtonPopUp.rightButton.setOnClickListener(null)
        val animation = ObjectAnimator.ofFloat(activity.twoButtonPopUp, "translationY", 0f).apply {
            interpolator = DecelerateInterpolator()
            duration = 250
        }
        animation.start()

        // show the progress bar once the popup has slid away
        Handler().postDelayed({
            activity.progressBar.visibility = View.VISIBLE
        }, 250)

        // 1000 ms leaves time for the 250 ms slide and the progress bar before onLeftClick runs.
        Handler().postDelayed({
            onLeftClick()
        }, 1000)
    }
}
