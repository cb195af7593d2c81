/*
 * Shows a payment-failure notice in the one-button popup. It hides the progress view and fills in
 * the given title and message. Both the popup button and the blur cover lead back to the order
 * summary.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.view.View
import com.tortevik.skip.android.R

internal class PaymentFailureNotificationRunnable(
    val fragment: RestaurantFragment,
    private val title: String,
    private val message: String
): Runnable{
    override fun run() {
        fragment.progressView.visibility = View.GONE
        fragment.oneButtonPopUp.popUpTitle.text = title
        fragment.oneButtonPopUp.popUpMessage.text = message
        fragment.oneButtonPopUp.popUpButton.text = fragment.getString(R.string.payment_failed_btn)
        fragment.oneButtonPopUp.popUpButton.setOnClickListener { fragment.backToOrderSummaryView(fragment.oneButtonPopUp) }
        fragment.orderSummaryBlurCover.setOnClickListener { fragment.backToOrderSummaryView(fragment.oneButtonPopUp) }
        // Texts and listeners are all set before the popup opens.
        fragment.openOneButtonPopup()
    }
}
