/*
 * Handles a tap on the location-permission pop-up's button: it slides the pop-up back to
 * translationY 0 while fading the blur overlay from 0.7 to 0 alpha, both in one 250 ms
 * decelerating AnimatorSet. It then clears the fragment's notification flags and asks Android for
 * fine location permission.
 */
package com.tortevik.skip.android.fragments.maps

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import kotlin.jvm.internal.Ref

/**
 * The three Ref holders are shared with whoever created this listener, so each new animator
 * written here replaces the one they can see or cancel.
 */
internal class AskForLocationPermissionClickListener(
    private val fragment: MapsFragment,
    private val locPermPopUpAnimator: Ref.ObjectRef<ObjectAnimator>,
    private val blurViewAnimator: Ref.ObjectRef<ValueAnimator>,
    private val animSet: Ref.ObjectRef<AnimatorSet>
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Detaching the listener first keeps a second tap from restarting the animation and
        // repeating the permission request.
        fragment.oneButtonPopUp.popUpButton.setOnClickListener(null)
        // loc permission pop up translation animation
        locPermPopUpAnimator.element = ObjectAnimator.ofFloat(fragment.oneButtonPopUp, "translationY", 0f)

        // notification blurview fade-out animation
        blurViewAnimator.element = ValueAnimator.ofFloat(0.7f, 0f)
        blurViewAnimator.element.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val alpha = animation.animatedValue as Float
                fragment.blurView.setAlpha(alpha)
            }
        })
        animSet.element = AnimatorSet()
        animSet.element.playTogether(locPermPopUpAnimator.element, blurViewAnimator.element)
        animSet.element.setInterpolator(DecelerateInterpolator())
        animSet.element.setDuration(250)
        animSet.element.start()
        fragment.isNotificationUp = false
        fragment.blurView.isClickable = false
        fragment.blurView.isFocusable = false
        fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), MapsFragment.LOCATION_PERMISSION_REQUEST_CODE)
    }

}
