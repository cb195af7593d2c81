/*
 * Applies each frame of a float animation to the one-button pop-up's button alpha, reaching the
 * activity through the click that created it.
 */
package com.tortevik.skip.android.activities

import android.animation.ValueAnimator

internal class OneButtonNotificationAnimatorUpdate(private val click: OneButtonNotificationClick) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // The animator comes from OneButtonNotificationClick, so this value runs from 1 down to
        // 0.7.
        val animatedValue = animation?.animatedValue as Float
        click.activity.oneButtonPopUp.popUpButton.alpha = animatedValue
    }
}
