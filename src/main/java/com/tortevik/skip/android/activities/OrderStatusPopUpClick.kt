/*
 * On click, clears notifications and closes the order pop-up, then reroutes 300 ms later.
 */
package com.tortevik.skip.android.activities

import android.os.Handler
import android.view.View

internal class OrderStatusPopUpClick(val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.clearNotifications()
        activity.closeOrderReadyPopup()
        Handler().postDelayed(OrderStatusReroute(this), 300)
    }
}
