/*
 * Last step of the right-button sequence, run 1000 ms after the click. It paints the pop-up
 * yellow, then invokes afterAnimation.
 */
package com.tortevik.skip.android.activities

import androidx.core.content.ContextCompat

import com.tortevik.skip.android.R

internal class TwoButtonRightFinish(private val click: TwoButtonRightClick) : Runnable {
    override fun run() {
        click.activity.twoButtonPopUp.setBackgroundColor(ContextCompat.getColor(click.activity, R.color.color_palette_yellow_base))
        click.afterAnimation()
    }
}
