/*
 * Closes the one-button popup on click, then after 300 ms restores the button's full opacity and
 * runs the supplied action.
 */
package com.tortevik.skip.android.activities.profile

import android.os.Handler
import android.view.View

class OneButtonClickListener(private val activity:AddCardActivity, private val function: () -> Unit) : View.OnClickListener {
    override fun onClick(view:View) {
        activity.closeOneButtonPopup()
        Handler().postDelayed({
            activity.oneButtonPopUp.popUpButton.alpha = 1f
            function.invoke()
        }, 300)
    }
}
