/*
 * Runs the fingerprint step of adding a card and handles its outcome on provider.main. The suspend
 * extension reads pmId, stores the trimmed fingerprint on the activity and compares it with every
 * entry in GlobalVars.myCards. A match shows a one-button warning; otherwise attachCardToStp
 * continues the flow. A failed lookup makes a new idempotentKey and offers a retry popup. The
 * three small classes are function objects passed as popup button actions.
 */
package com.tortevik.skip.android.activities.profile

import com.tortevik.skip.android.R
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import java.util.UUID
import kotlinx.coroutines.withContext

suspend fun AddCardActivity.fetchFingerprint() {
    val result = getFingerprint(pmId)
    // The result is fetched before the context switch, so only the view updates and follow-up
    // calls run in provider.main.
    withContext(provider.main) {
        when (result) {
            is Result.Success<*> -> {
                val rawData = result.data as String
                // drop the two leading characters and the trailing one around the fingerprint
                fingerprint = rawData.substring(2 until rawData.lastIndex)
                if (GlobalVars.myCards.any { it.fingerprint == fingerprint }) {
                    // A duplicate card stops the flow and rotates the key.
                    idempotentKey = UUID.randomUUID().toString()
                    oneButtonPopUp.popUpTitle.text = getString(R.string.addcard_existing_card_title)
                    oneButtonPopUp.popUpMessage.text = getString(R.string.addcard_existing_card_message)
                    oneButtonPopUp.popUpButton.text = getString(R.string.addcard_card_failure_btn)
                    oneButtonNotification(ExistingCardDismiss(this@fetchFingerprint))
                }
                else {
                    attachCardToStp()
                }
            }
            is Result.Error -> {
                idempotentKey = UUID.randomUUID().toString()
                println("Retrieving fingerprint failed: ${result.ex}")
                twoButtonPopUpYellow.popupTitle.text = getString(R.string.no_backend_response_title)
                twoButtonPopUpYellow.popUpMessage.text = getString(R.string.no_backend_response_message)
                twoButtonPopUpYellow.rightButton.text = getString(R.string.no_backend_response_btn)
                twoButtonPopUpYellow.leftButton.text = getString(R.string.no_backend_response_btn_left)
                twoButtonNotification(FingerprintRetry(this@fetchFingerprint), FingerprintDismiss(this@fetchFingerprint))
            }
        }
    }
}

class FingerprintRetry(private val activity: AddCardActivity) : () -> Unit {
    override fun invoke() {
        activity.getFingerprint()
    }
}

class FingerprintDismiss(private val activity: AddCardActivity) : () -> Unit {
    override fun invoke() {
        activity.doNothing()
    }
}

class ExistingCardDismiss(private val activity: AddCardActivity) : () -> Unit {
    override fun invoke() {
        activity.doNothing()
    }
}
