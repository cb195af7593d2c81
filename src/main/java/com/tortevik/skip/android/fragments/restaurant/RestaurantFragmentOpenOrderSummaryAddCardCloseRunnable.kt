/*
 * Posted at 250 ms by the add-card click listener. It closes the one-button pop-up through the
 * fragment's closeView and undoes the dimming the listener gave its button.
 */
package com.tortevik.skip.android.fragments.restaurant

import androidx.core.content.ContextCompat
import com.tortevik.skip.android.R

class RestaurantFragmentOpenOrderSummaryAddCardCloseRunnable(val listener: RestaurantFragmentOpenOrderSummaryAddCardClickListener) : Runnable {
    override fun run() {
        listener.fragment.closeView(listener.fragment.oneButtonPopUp)
        // Restores the base color; throws if the fragment has no context when this runs.
        listener.fragment.oneButtonPopUp.popUpButton.setBackgroundColor(ContextCompat.getColor(listener.fragment.context!!, R.color.color_palette_yellow_base))
    }
}
