/*
 * Invokes the click listener's stored function once the delayed post fires.
 */
package com.tortevik.skip.android.activities.profile

internal class InvokeRightFunctionRunnable(
    private val listener: RightButtonClickListener
) : Runnable {

    override fun run() {

        listener.function.invoke()

    }
}
