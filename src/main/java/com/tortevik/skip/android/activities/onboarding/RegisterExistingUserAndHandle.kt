/*
 * Registers an already-known user with the backend through SetCustomerInfoUseCase, using the user
 * flag, email and name stored in GlobalVars, then switches to the main context to react. On
 * success the user info is saved with the flag true. On failure the two-button popup is filled
 * with the no-backend-response strings, resized and shown, with the retry and no-op actions as its
 * buttons.
 */
package com.tortevik.skip.android.activities.onboarding

import com.tortevik.skip.android.R
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SetCustomerInfoUseCase
import com.tortevik.skip.android.globals.GlobalVars
import kotlinx.coroutines.withContext

suspend fun ValidateEmailActivity.registerExistingUserAndHandle(setCustomerInfo: SetCustomerInfoUseCase) {
    val res = setCustomerInfo(
        GlobalVars.alreadyRegisteredUser,
        GlobalVars.emailToValidate,
        GlobalVars.nameToValidate
    )
    // The popup views and saveUserInfo are touched only inside this main-context block, after the
    // backend call has returned.
    withContext(provider.main) {
        when (res) {
            is Result.Success -> saveUserInfo(true)
            is Result.Error-> {
                println( "onSendNewUser error ${res.ex}")
                twoButtonPopUp.popupTitle.text =
                    getString(R.string.no_backend_response_title)
                twoButtonPopUp.popUpMessage.text =
                    getString(R.string.no_backend_response_message)
                twoButtonPopUp.rightButton.text=getString(R.string.no_backend_response_btn)
                twoButtonPopUp.leftButton.text=getString(R.string.no_backend_response_btn_left)

                // This runs after all four texts are set, so the height is computed with the final
                // strings.
                popUpHeight = twoButtonPopUp.setUpHeights()
                twoButtonNotification(
                    RegisterExistingUserAction(this@registerExistingUserAndHandle),
                    RegisterExistingUserNoOpAction(this@registerExistingUserAndHandle)
                )
            }
        }
    }
}
