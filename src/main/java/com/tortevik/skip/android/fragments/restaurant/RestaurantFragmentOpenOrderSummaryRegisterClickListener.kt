/*
 * Uses the same timing as the add-card listener, but as inline lambdas instead of separate
 * runnables. It opens RegisterEmailActivity and sets addingProfileLater instead of
 * addingCardLater. The 250 ms step reads context!! again, so a detach between the tap and then
 * throws there too.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import com.tortevik.skip.android.R
import com.tortevik.skip.android.activities.onboarding.RegisterEmailActivity
import com.tortevik.skip.android.globals.GlobalVars

class RestaurantFragmentOpenOrderSummaryRegisterClickListener(private val fragment: RestaurantFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // context!! throws if the fragment is detached.
        fragment.oneButtonPopUp.popUpButton.setBackgroundColor(ContextCompat.getColor(fragment.context!!, R.color.color_palette_yellow_op30))
        // At 250 ms the popup closes and the button returns to its base color.
        Handler().postDelayed({
            fragment.closeView(fragment.oneButtonPopUp)
            fragment.oneButtonPopUp.popUpButton.setBackgroundColor(ContextCompat.getColor(fragment.context!!, R.color.color_palette_yellow_base))
        }, 250)
        // At 500 ms, after the popup has closed, the flag is set and registration opens.
        Handler().postDelayed({
            GlobalVars.addingProfileLater = true
            // Both delayed steps hold the fragment until they run, and nothing shown here cancels
            // them if the user leaves in the meantime.
            val intent = Intent(fragment.context, RegisterEmailActivity::class.java)
            fragment.startActivity(intent)
            fragment.activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }, 500)
    }
}
