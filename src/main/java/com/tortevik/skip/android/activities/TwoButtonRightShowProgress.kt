/*
 * Runs 250 ms after the right click, as the slide ends, and shows the main progress bar.
 */
package com.tortevik.skip.android.activities

import android.view.View

internal class TwoButtonRightShowProgress(private val click: TwoButtonRightClick) : Runnable {
    override fun run() {
        click.activity.mainProgressBar.visibility = View.VISIBLE
    }
}
