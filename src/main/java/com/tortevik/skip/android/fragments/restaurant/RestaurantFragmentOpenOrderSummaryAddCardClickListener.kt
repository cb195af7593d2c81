/*
 * Tapping the add-card button of the fragment's one-button pop-up dims the button to the op30
 * yellow, then hands the rest to two runnables. Each runnable gets this listener and reaches the
 * fragment through its fragment field.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import com.tortevik.skip.android.R

class RestaurantFragmentOpenOrderSummaryAddCardClickListener(val fragment: RestaurantFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.oneButtonPopUp.popUpButton.setBackgroundColor(ContextCompat.getColor(fragment.context!!, R.color.color_palette_yellow_op30))
        // At 250 ms the popup closes, at 500 ms the add-card screen opens.
        Handler().postDelayed(RestaurantFragmentOpenOrderSummaryAddCardCloseRunnable(this), 250)
        Handler().postDelayed(RestaurantFragmentOpenOrderSummaryAddCardRunnable(this), 500)
    }
}
