package com.tortevik.skip.android.activities

internal class OneButtonNotificationReset(private val click: OneButtonNotificationClick) : Runnable {
    override fun run() {
        @Suppress("MagicNumber")
        MainActivity.getOneButtonPopUp(click.activity).popUpButton.alpha = 1f
        click.afterAnimation()
    }
}
