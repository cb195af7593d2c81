/*
 * Picks a destination from the global notificationCategory once the order pop-up has closed.
 * "closed" and "preparing" both show a new OrdersFragment and differ only in the transition
 * argument, while "ready" calls onPushReroute.
 */
package com.tortevik.skip.android.activities

import com.tortevik.skip.android.fragments.orders.OrdersFragment
import com.tortevik.skip.android.globals.GlobalVars

internal class OrderStatusReroute(private val click: OrderStatusPopUpClick) : Runnable {
    override fun run() {
        // Any other category matches no branch, so the screen stays as it is.
        when (GlobalVars.notificationCategory) {
            "closed" ->
                click.activity.replaceFragment(
                    OrdersFragment(),
                    "ORDERS_FRAG_TAG",
                    "leftToRight")
            "preparing" ->
                click.activity.replaceFragment(
                    OrdersFragment(),
                    "ORDERS_FRAG_TAG",
                    "")
            "ready" -> click.activity.onPushReroute()
        }
    }
}
