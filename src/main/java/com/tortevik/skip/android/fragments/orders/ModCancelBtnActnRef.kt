/*
 * Wraps the fragment's modCancelBtnActn as a no-argument function value for callbacks.
 */
package com.tortevik.skip.android.fragments.orders

class ModCancelBtnActnRef(
    private val fragment: OrderDetailsFragment
) : () -> Unit {
    override fun invoke(): Unit = fragment.modCancelBtnActn()
}
