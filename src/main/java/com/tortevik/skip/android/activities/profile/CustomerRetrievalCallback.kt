/*
 * Receives the current payment customer for AddCardActivity. A retrieved customer is stored on the
 * activity and saveCard is called. A failure is printed, shown in a two-button popup that can
 * rerun saveButtonClicked, and logged.
 */
package com.tortevik.skip.android.activities.profile

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.GlobalVars
import com.stripe.android.CustomerSession
import com.stripe.android.StripeError
import com.stripe.android.model.Customer

class CustomerRetrievalCallback(private val activity:AddCardActivity) : CustomerSession.CustomerRetrievalListener {
    override fun onCustomerRetrieved(customer:Customer) {
        activity.thisCustomer = customer
        activity.saveCard()
    }
    override fun onError(errorCode:Int, errorMessage:String, stripeError:StripeError?) {
        println("Retrieving customer failed")
        println("errorCode: $errorCode")
        println("errorMessage: $errorMessage")
        println("stripeError: $stripeError")
        // View changes are posted to the UI thread, while the log call below runs on the
        // callback's own thread and does not wait for the popup.
        activity.runOnUiThread {
            activity.twoButtonPopUpYellow.popupTitle.text = activity.getString(R.string.no_backend_response_title)
            activity.twoButtonPopUpYellow.popUpMessage.text = activity.getString(R.string.no_backend_response_message)
            activity.twoButtonPopUpYellow.rightButton.text = activity.getString(R.string.no_backend_response_btn)
            activity.twoButtonPopUpYellow.leftButton.text = activity.getString(R.string.no_backend_response_btn_left)
            // Unlike the payment-method error path, this path keeps the current idempotentKey.
            activity.twoButtonNotification(activity::saveButtonClicked, activity::doNothing)
        }
        activity.networkFunctions.logStpError("retrieveCurrentCustomer failed, customer: ${GlobalVars.loggedInUser}")
    }
}
