/*
 * Requests a payment intent for the logged-in user's order, then switches to the main dispatcher
 * to act on the outcome. An error fills a two-button popup with backend-failure texts, where the
 * right button retries and the left dismisses. Success stores the client secret and order fee
 * before retrieving the intent.
 */
package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.R
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import kotlinx.coroutines.withContext

suspend fun RestaurantFragment.initiatePaymentIntentFlow() {
    // The !! throws if no user is logged in, so this must only run after login.
    val result = initPaymentIntent(
        GlobalVars.loggedInUser!!,
        totalOrderPrice,
        totalOrderPriceExVat,
        GlobalVars.selectedCurrency,
        GlobalVars.selectedRestaurant
    )
    withContext(provider.main) {
        when (result) {
            is Result.Error -> {
                println("Initiating payment intent failed")
                println(result.ex)
                twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
                twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
                twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
                twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
                // Right button retries the payment intent, left button dismisses
                twoButtonNotification(::initiatePaymentIntent, ::doNothing)
            }

            is Result.Success -> {
                clientSecret = result.data.clientSecret
                orderFee = result.data.orderFee
                retrievePaymentIntent()
            }
        }
    }
}
