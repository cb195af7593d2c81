/*
 * Wraps activity.registerExistingUser() as a no-argument callback.
 */
package com.tortevik.skip.android.activities.onboarding

class RegisterExistingUserAction(
    private val activity: ValidateEmailActivity
) : () -> Unit
{
    override fun invoke() {
        activity.registerExistingUser()
    }
}
