/*
 * On click, closes the order notification and, 400 ms later, asks the listener to switch from
 * restaurant to orders.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.os.Handler
import android.view.View

class RestaurantFragmentOpenOrderNotificationClickListener(private val fragment: RestaurantFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.closeView(fragment.orderNotification)
        Handler().postDelayed({ fragment.listener.switchRestaurantToOrders() }, 400)
    }
}
