/*
 * Invokes the click listener's stored function once the delayed post fires.
 */
package com.tortevik.skip.android.activities.profile

internal class InvokeLeftFunctionRunnable(
    private val listener: LeftButtonClickListener
) : Runnable {

    override fun run() {

        listener.function.invoke()

    }
}
