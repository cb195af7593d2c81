/*
 * Fetches the fragment's Stripe payment intent using its client secret, then handles the result on
 * the main dispatcher. If nothing came back, it alerts the customer and logs the failure.
 * Otherwise it stores the intent id, builds confirmation parameters from the chosen card and
 * starts payment confirmation.
 */
package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.GlobalVars
import com.stripe.android.model.ConfirmPaymentIntentParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.retrievePaymentIntentCoroutine(fragment: RestaurantFragment): Unit {

    // Runs through the activity's UI thread, so no popup is shown if the fragment has no activity.
    fun customerAlert() {
        println("retrieving payment intent failed")
        fragment.activity?.runOnUiThread {
            fragment.twoButtonPopUp.popupTitle.text = fragment.getString(R.string.no_backend_response_title)
            fragment.twoButtonPopUp.popUpMessage.text = fragment.getString(R.string.no_backend_response_message)
            fragment.twoButtonPopUp.rightButton.text = fragment.getString(R.string.no_backend_response_btn)
            fragment.twoButtonPopUp.leftButton.text = fragment.getString(R.string.no_backend_response_btn_left)
            fragment.twoButtonNotification(fragment::retrievePaymentIntent, fragment::doNothing)
        }
    }

    // This blocking call runs on the caller's dispatcher, because it comes before the switch to
    // the main context.
    val pi = fragment.stpAPIClient.retrievePaymentIntentSynchronous(fragment.clientSecret)

    withContext(fragment.provider.main) {
        if (pi == null) {
            customerAlert()
            fragment.networkFunctions.logStpError("retrievePaymentIntentSynchronous failed, customer: ${GlobalVars.loggedInUser}")
            // Returning here skips confirmation entirely.
            return@withContext
        }
        fragment.paymentIntentId = pi.id!!
        // Stored on the fragment before confirmPayment, which gets these same parameters.
        fragment.confPayIntParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(fragment.chosenCard.pmId, fragment.clientSecret, "fasttrackr://authReturn/1")
        fragment.stpAPIClient.confirmPayment(fragment, fragment.confPayIntParams)
    }
}
