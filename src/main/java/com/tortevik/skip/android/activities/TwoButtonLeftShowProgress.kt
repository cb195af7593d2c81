/*
 * Runs 250 ms after the left click, as the slide ends, and shows the main progress bar.
 */
package com.tortevik.skip.android.activities

import android.view.View

internal class TwoButtonLeftShowProgress(private val click: TwoButtonLeftClick) : Runnable {
    override fun run() {
        click.activity.mainProgressBar.visibility = View.VISIBLE
    }
}
