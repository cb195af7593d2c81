/*
 * Wraps the fragment's doNothing as a no-argument function value for callbacks.
 */
package com.tortevik.skip.android.fragments.orders

class DoNothingRef(
    private val fragment: OrderDetailsFragment
) : () -> Unit {
    override fun invoke(): Unit = fragment.doNothing()
}
