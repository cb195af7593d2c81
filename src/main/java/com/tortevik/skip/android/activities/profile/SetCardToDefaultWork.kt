/*
 * Calls setDefaultPM for the logged-in user and pmId, then switches to provider.main because
 * everything after touches views and shared state. On success it clears the cached default flags,
 * sets refreshProfile and finishes the save. On error it fills the yellow two-button popup and
 * hands it two actions.
 */
package com.tortevik.skip.android.activities.profile

import com.tortevik.skip.android.R
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import kotlinx.coroutines.withContext

internal suspend fun AddCardActivity.setCardToDefaultWork() {

        // Throws if no user is logged in, so this must only run after login.
        val loggedInUser = GlobalVars.loggedInUser!!
        val resultSetDef  = setDefaultPM(loggedInUser, pmId)
        withContext(provider.main) {

            when (resultSetDef) {
                is Result.Success -> {
                    // Sets isDefault to "no" on every cached card, including any that held "yes"
                    // before; an empty list skips the loop.
                    for (i in 0 until GlobalVars.myCards.size) {
                        GlobalVars.myCards[i].isDefault = "no"
                    }
                    GlobalVars.refreshProfile = true
                    cardSavedFinished()
                }
                is Result.Error -> {
                    println(resultSetDef.ex)
                    println("sendCodePresenter error ${resultSetDef.ex}")
                    twoButtonPopUpYellow.popupTitle.text = getString(R.string.no_backend_response_title)
                    twoButtonPopUpYellow.popUpMessage.text =
                        getString(R.string.no_backend_response_message)
                    twoButtonPopUpYellow.rightButton.text = getString(R.string.no_backend_response_btn)
                    twoButtonPopUpYellow.leftButton.text =
                        getString(R.string.no_backend_response_btn_left)
                    // setCardToDefaultStp is the first action and doNothing the second, so
                    // choosing the first reruns only the default step, not the card upload.
                    twoButtonNotification(::setCardToDefaultStp, ::doNothing)
                }
            }
        }

}
