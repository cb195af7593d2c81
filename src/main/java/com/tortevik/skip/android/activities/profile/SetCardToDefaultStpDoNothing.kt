/*
 * Function object whose invocation only calls the activity's doNothing.
 */
package com.tortevik.skip.android.activities.profile

class SetCardToDefaultStpDoNothing(private val activity:AddCardActivity) : () -> Unit {
    override fun invoke() {
        activity.doNothing()
    }
}
