/*
 * Posted at 500 ms by the add-card click listener, after the close runnable has run. It opens
 * AddCardActivity from the fragment with a slide in from the right.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.content.Intent
import com.tortevik.skip.android.R
import com.tortevik.skip.android.activities.profile.AddCardActivity
import com.tortevik.skip.android.globals.GlobalVars

class RestaurantFragmentOpenOrderSummaryAddCardRunnable(private val listener: RestaurantFragmentOpenOrderSummaryAddCardClickListener
) : Runnable {
    override fun run() {
        // The flag is set before AddCardActivity starts, so it is already true when that screen
        // opens.
        GlobalVars.addingCardLater = true
        val intent = Intent(listener.fragment.context, AddCardActivity::class.java)
        listener.fragment.startActivity(intent)
        // The transition is set on the hosting activity and is skipped when activity is null at
        // that moment.
        listener.fragment.activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
}
