/*
 * Sends a new user's email and name from GlobalVars to the backend and handles the result on the
 * main context. Success saves the user info with the flag false and moves on to
 * PreAddCardActivity. Failure shows the same no-backend-response popup as the existing-user path,
 * with registerNewUser and doNothing passed as the two button actions.
 */
package com.tortevik.skip.android.activities.onboarding

import android.content.Intent
import com.tortevik.skip.android.R
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SendNewUserUseCase
import com.tortevik.skip.android.globals.GlobalVars
import kotlinx.coroutines.withContext

// Network call to backend to create new user
suspend fun ValidateEmailActivity.registerNewUserAndHandle(sendNewUser: SendNewUserUseCase) {
    val res=sendNewUser(
        GlobalVars.emailToValidate,
        GlobalVars.nameToValidate
    )
    withContext(provider.main) {
        when (res) {
            is Result.Success -> {
                saveUserInfo(false)

                // The user info is saved before the next screen starts, so that screen starts only
                // after the save has run.
                startActivity(Intent(this@registerNewUserAndHandle, PreAddCardActivity::class.java))
                // This sets the animation for the activity start just above, so it must come right
                // after startActivity.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            is Result.Error -> {
                println( "onSendNewUser error ${res.ex}")
                twoButtonPopUp.popupTitle.text =
                    getString(R.string.no_backend_response_title)
                twoButtonPopUp.popUpMessage.text =
                    getString(R.string.no_backend_response_message)
                twoButtonPopUp.rightButton.text=getString(R.string.no_backend_response_btn)
                twoButtonPopUp.leftButton.text=getString(R.string.no_backend_response_btn_left)

                popUpHeight = twoButtonPopUp.setUpHeights()
                // Function references are passed here, so the popup can call registerNewUser again
                // without wrapping it in an action object.
                twoButtonNotification(::registerNewUser, ::doNothing)
            }
        }
    }
}
