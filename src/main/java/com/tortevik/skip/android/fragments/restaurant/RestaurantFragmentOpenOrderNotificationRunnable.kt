/*
 * Slides the order notification and blur overlay up together by the given height, decelerating
 * over 300 ms, then resets and redraws the menu table on the main dispatcher.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.animation.DecelerateInterpolator
import kotlinx.coroutines.launch

class RestaurantFragmentOpenOrderNotificationRunnable(
    private val fragment: RestaurantFragment,
    private val orderNotificationHeight: Int
) : Runnable {
    override fun run() {
        val notificationAnim =
            ObjectAnimator.ofFloat(fragment.orderNotification, "translationY", -orderNotificationHeight.toFloat())
        val overlayAnim = ObjectAnimator.ofFloat(fragment.orderSummaryBlurCover, "translationY", -orderNotificationHeight.toFloat())
        val notificationAnimSet = AnimatorSet()
        notificationAnimSet.playTogether(notificationAnim, overlayAnim)
        notificationAnimSet.interpolator = DecelerateInterpolator()
        notificationAnimSet.duration = 300
        notificationAnimSet.start()
        // Launch does not wait for the animation, so the table rebuild runs while views are still
        // sliding.
        fragment.scope.launch(fragment.provider.main) {
            fragment.resetMenuTable()
            fragment.redrawMenuTable()
        }
    }
}
