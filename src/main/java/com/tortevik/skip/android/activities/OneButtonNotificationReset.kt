/*
 * Ends the press fade by making the button fully opaque again, then runs afterAnimation.
 */
package com.tortevik.skip.android.activities

internal class OneButtonNotificationReset(private val click: OneButtonNotificationClick) : Runnable {
    override fun run() {
        @Suppress("MagicNumber")
        click.activity.oneButtonPopUp.popUpButton.alpha = 1f
        click.afterAnimation()
    }
}
