/*
 * Function object that calls the activity's setCardToDefaultStp when invoked.
 */
package com.tortevik.skip.android.activities.profile

class SetCardToDefaultStpRetry(private val activity:AddCardActivity) : () -> Unit {
    override fun invoke() {
        activity.setCardToDefaultStp()
    }
}
