/*
 * Reads the flags and heights from the fragment when the callback fires, so setupView must set
 * them before the first layout. It must be registered on root's observer, because that is the
 * observer it removes itself from. Both pop-ups rise together when both flags are set.
 */
package com.tortevik.skip.android.fragments.orders

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator

/**
 * Runs once after the first layout of the details view, when the pop-ups have their heights: it
 * raises the modified-order or cancelled-order pop-up that setupView enabled, to minus its height.
 * The button actions slide them back to 0.
 */
class GlobalLayoutListener(
    private val fragment: OrderDetailsFragment,
    private val root: View
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        if (fragment.enableModOrdPopUp) raise(fragment.modOrdPopUp, fragment.modifiedPopUpHeight)
        if (fragment.enableCancelPopUp) raise(fragment.cancelPopUp, fragment.cancelledPopUpHeight)
    }

    /**
     * Moves the view up by its full height over 250 ms, so a 300 px pop-up ends at translationY
     * -300.
     */
    private fun raise(popUp: View, height: Float) {
        val animator = ObjectAnimator.ofFloat(popUp, "translationY", -height)
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 250L
        animator.start()
    }
}
