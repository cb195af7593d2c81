package com.tortevik.skip.android.fragments.restaurant

import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import com.tortevik.skip.android.R

internal class OpenOrderSummaryClickListener (private val fragment: RestaurantFragment): View.OnClickListener{
    override fun onClick(v: View?) {
        // context!! throws if the fragment is detached when the click arrives; the button tint
        // gives immediate press feedback.
        fragment.oneButtonPopUp.popUpButton.setBackgroundColor(ContextCompat.getColor(fragment.context!!, R.color.color_palette_yellow_op30))

        // Both steps run on this thread's looper: Delay1 at 250 ms, Delay2 at 500 ms.
        Handler().postDelayed(OpenOrderSummaryDelay1(this), 250L)

        Handler().postDelayed(OpenOrderSummaryDelay2(this), 500L)
    }
}
