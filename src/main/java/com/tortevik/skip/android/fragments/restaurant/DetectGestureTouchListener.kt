/*
 * Forwards each touch event on a view to the wrapped GestureDetector and returns whether the
 * detector consumed it.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal class DetectGestureTouchListener(private val detectGesture: GestureDetector): View.OnTouchListener{
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return detectGesture.onTouchEvent(event)
    }
}
