package com.tortevik.skip.android.fragments.restaurant

import androidx.core.content.ContextCompat
import com.tortevik.skip.android.R

class RestaurantFragmentOpenOrderSummaryAddCardCloseRunnable(val outer: RestaurantFragmentOpenOrderSummaryAddCardClickListener) : Runnable {
    override fun run() {
        outer.fragment.closeView(outer.fragment.oneButtonPopUp)
        // Restores the base color; throws if the fragment has no context when this runs.
        outer.fragment.oneButtonPopUp.popUpButton.setBackgroundColor(ContextCompat.getColor(outer.fragment.context!!, R.color.color_palette_yellow_base))
    }
}
