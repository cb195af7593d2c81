/*
 * Handles the result of creating a card payment method. On success it records the method id on
 * AddCardActivity and starts the fingerprint lookup. On failure it makes a new idempotency key,
 * shows a retry popup and logs the error.
 */
package com.tortevik.skip.android.activities.profile

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.GlobalVars
import com.stripe.android.ApiResultCallback
import com.stripe.android.model.PaymentMethod
import java.util.UUID

class CreatePaymentMethodCallback(private val activity:AddCardActivity) : ApiResultCallback<PaymentMethod> {
    override fun onSuccess(result:PaymentMethod) {
        // The non-null assertion throws if the returned method has no id; pmId is set before
        // getFingerprint is called.
        activity.pmId = result.id!!
        activity.getFingerprint()
    }
    override fun onError(e:Exception) {
        activity.runOnUiThread {
            // A fresh key is generated before the popup offers the saveCard retry.
            activity.idempotentKey = UUID.randomUUID().toString()
            activity.twoButtonPopUpYellow.popupTitle.text = activity.getString(R.string.no_backend_response_title)
            activity.twoButtonPopUpYellow.popUpMessage.text = activity.getString(R.string.no_backend_response_message)
            activity.twoButtonPopUpYellow.rightButton.text = activity.getString(R.string.no_backend_response_btn)
            activity.twoButtonPopUpYellow.leftButton.text = activity.getString(R.string.no_backend_response_btn_left)
            activity.twoButtonNotification(activity::saveCard, activity::doNothing)
        }
        activity.networkFunctions.logStpError("createPaymentMethod failed: ${e.message} customer:${GlobalVars.loggedInUser}")
    }
}
