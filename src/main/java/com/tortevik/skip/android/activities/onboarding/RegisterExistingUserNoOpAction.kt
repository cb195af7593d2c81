/*
 * No-argument callback that only calls activity.doNothing().
 */
package com.tortevik.skip.android.activities.onboarding

class RegisterExistingUserNoOpAction(
    private val activity: ValidateEmailActivity
) : () -> Unit
{
    override fun invoke() {
        activity.doNothing()
    }
}
