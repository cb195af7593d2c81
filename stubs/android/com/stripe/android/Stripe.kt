// Stand-in for Stripe's API client (a billing service). It answers unpaid: a confirmed payment
// ends RequiresPaymentMethod / "card_declined" unless a test sets Stripe.paymentsSucceed = true.
package com.stripe.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.stripe.android.model.Card
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.StripeIntent
import java.util.UUID

class Stripe(context: Context, publishableKey: String) {
    private val main = Handler(Looper.getMainLooper())

    init {
        require(publishableKey.isNotBlank() && !publishableKey.startsWith("sk_")) { "Invalid Publishable Key" }
    }

    /** Same idempotency key, same payment method. */
    fun createPaymentMethod(paymentMethodCreateParams: PaymentMethodCreateParams, idempotencyKey: String?,
                            callback: ApiResultCallback<PaymentMethod>) {
        val card = paymentMethodCreateParams.card
        main.post {
            // The card is checked on the device and no request is sent, where Stripe creates the
            // payment method on its servers and rejects a bad number there.
            if (!Card.create(card.number, card.expMonth, card.expYear, card.cvc).validateNumber())
                callback.onError(IllegalArgumentException("Your card number is incorrect."))
            else callback.onSuccess(paymentMethods.getOrPut(idempotencyKey ?: UUID.randomUUID().toString()) {
                PaymentMethod("pm_" + UUID.randomUUID().toString().replace("-", "").take(24), PaymentMethod.Card(
                    Card.brandOf(card.number), card.number.takeLast(4), card.expMonth, card.expYear))
            })
        }
    }

    /** A new intent, read from its client secret "pi_x_secret_y"; null for any other secret. */
    fun retrievePaymentIntentSynchronous(clientSecret: String) =
        intentId(clientSecret)?.let { PaymentIntent(it, StripeIntent.Status.RequiresPaymentMethod, null) }

    /** The result comes back to the fragment's onActivityResult, as from Stripe's own screen. */
    fun confirmPayment(fragment: Fragment, confirmPaymentIntentParams: ConfirmPaymentIntentParams) {
        confirmations.add(confirmPaymentIntentParams)
        main.post {
            fragment.onActivityResult(PAYMENT_REQUEST_CODE, Activity.RESULT_OK,
                Intent().putExtra(CLIENT_SECRET, confirmPaymentIntentParams.clientSecret))
        }
    }

    /**
     * Only records the secret: no authentication screen opens and no result ever reaches
     * onActivityResult, unlike Stripe, which runs the intent's next action and reports there.
     */
    fun handleNextActionForPayment(fragment: Fragment, clientSecret: String) {
        nextActions.add(clientSecret)
    }

    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        val id = data?.getStringExtra(CLIENT_SECRET)?.let(::intentId)
        if (requestCode != PAYMENT_REQUEST_CODE || id == null) return false
        val intent = if (paymentsSucceed) PaymentIntent(id, StripeIntent.Status.RequiresCapture, null)
        else PaymentIntent(id, StripeIntent.Status.RequiresPaymentMethod, PaymentIntent.Error("card_declined"))
        main.post { callback.onSuccess(PaymentIntentResult(intent)) }
        return true
    }

    companion object {
        private const val PAYMENT_REQUEST_CODE = 50000
        private const val CLIENT_SECRET = "client_secret"

        /** Test switch: confirmed payments succeed (RequiresCapture). Nothing in the app sets it. */
        var paymentsSucceed = false
        val confirmations = mutableListOf<ConfirmPaymentIntentParams>()
        val nextActions = mutableListOf<String>()
        /** Created payment methods by idempotency key. */
        internal val paymentMethods = mutableMapOf<String, PaymentMethod>()

        private fun intentId(clientSecret: String) =
            clientSecret.substringBefore("_secret_", "").takeIf { it.startsWith("pi_") }
    }
}

interface ApiResultCallback<ResultType> {
    fun onSuccess(result: ResultType)
    fun onError(e: Exception)
}

class PaymentIntentResult internal constructor(val intent: PaymentIntent)

class StripeError(val code: String?, val message: String?)
