/*
 * Builds a card model from the activity's validated fields and uploads it for the logged-in user.
 * It then switches to provider.main to act on the result: on success it either chains into the
 * default-card step or finishes the save. On error it fills the yellow popup with
 * uploadCardToBackend and doNothing as its actions.
 */
package com.tortevik.skip.android.activities.profile

import com.tortevik.skip.android.R
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.CustomCardDomainModel
import com.tortevik.skip.android.globals.GlobalVars
import kotlinx.coroutines.withContext

internal suspend fun AddCardActivity.uploadCardWork() {


        val loggedInUser = GlobalVars.loggedInUser!!
        // Only the last four digits of the number go into the model, so 4242424242424242 becomes
        // "4242"; the status is always "active".
        val cardInfo = CustomCardDomainModel(cardBrand, validCardNum.takeLast(4), fingerprint, pmId, isCardDefault, validExpMonth, validExpYear, "active", cardType)
        val uploadResult   = uploadCard(loggedInUser, cardInfo)
        withContext(provider.main) {
            when (uploadResult) {
                is Result.Success -> {
                    // String flag: only exactly "yes" leads to setCardToDefaultStp, and any other
                    // value, such as "no", finishes straight away.
                    if (isCardDefault == "yes")
                        setCardToDefaultStp()
                    else
                        cardSavedFinished()
                }
                is Result.Error -> {
                    println("sendCodePresenter error ${uploadResult.ex}")
                    twoButtonPopUpYellow.popupTitle.text = getString(R.string.no_backend_response_title)
                    twoButtonPopUpYellow.popUpMessage.text =
                        getString(R.string.no_backend_response_message)
                    twoButtonPopUpYellow.rightButton.text = getString(R.string.no_backend_response_btn)
                    twoButtonPopUpYellow.leftButton.text =
                        getString(R.string.no_backend_response_btn_left)
                    // The first action is uploadCardToBackend, so choosing it attempts the upload
                    // again rather than only the default step.
                    twoButtonNotification(::uploadCardToBackend, ::doNothing)
                }
            }
        }

}
