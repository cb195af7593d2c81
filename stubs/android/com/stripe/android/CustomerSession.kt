// Stand-in for Stripe's CustomerSession: the customer is the one the app's ephemeral key (JSON
// from its EphemeralKeyProvider) is for; payment methods made by the Stripe stand-in can be attached.
package com.stripe.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.stripe.android.model.Customer
import com.stripe.android.model.PaymentMethod
import org.json.JSONException
import org.json.JSONObject

class CustomerSession private constructor(private val keyProvider: EphemeralKeyProvider) {
    private var customer: Customer? = null
    private var fetching = false
    private val waiting = mutableListOf<CustomerRetrievalListener>()

    private val keyListener = object : EphemeralKeyUpdateListener {
        override fun onKeyUpdate(stripeResponseJson: String) {
            customer = try {
                Customer(JSONObject(stripeResponseJson).getJSONArray("associated_objects").getJSONObject(0).getString("id"))
            } catch (e: JSONException) { null }
            answer(400, "Invalid ephemeral key")
        }

        override fun onKeyUpdateFailure(responseCode: Int, message: String) = answer(responseCode, message)
    }

    private fun answer(errorCode: Int, errorMessage: String) {
        fetching = false
        val listeners = waiting.toList()
        waiting.clear()
        listeners.forEach { l -> customer?.let(l::onCustomerRetrieved) ?: l.onError(errorCode, errorMessage, null) }
    }

    /** Answers once the ephemeral key has arrived or failed; a failed key is asked for again. */
    fun retrieveCurrentCustomer(listener: CustomerRetrievalListener) {
        waiting.add(listener)
        if (customer != null) answer(0, "")
        else if (!fetching) {
            fetching = true
            keyProvider.createEphemeralKey(API_VERSION, keyListener)
        }
    }

    fun attachPaymentMethod(paymentMethodId: String, listener: PaymentMethodRetrievalListener) {
        // The lookup uses only the Stripe stub's map of payment methods; the real call attaches
        // the method through Stripe's API.
        val paymentMethod = Stripe.paymentMethods.values.find { it.id == paymentMethodId }
        Handler(Looper.getMainLooper()).post {
            if (customer != null && paymentMethod != null) listener.onPaymentMethodRetrieved(paymentMethod)
            else listener.onError(404, "No such PaymentMethod: '$paymentMethodId'", StripeError("resource_missing", null))
        }
    }

    interface CustomerRetrievalListener {
        fun onCustomerRetrieved(customer: Customer)
        fun onError(errorCode: Int, errorMessage: String, stripeError: StripeError?)
    }

    interface PaymentMethodRetrievalListener {
        fun onPaymentMethodRetrieved(paymentMethod: PaymentMethod)
        fun onError(errorCode: Int, errorMessage: String, stripeError: StripeError?)
    }

    companion object {
        private const val API_VERSION = "2020-03-02"
        private var instance: CustomerSession? = null

        fun initCustomerSession(context: Context, ephemeralKeyProvider: EphemeralKeyProvider) {
            instance = CustomerSession(ephemeralKeyProvider).apply {
                fetching = true
                ephemeralKeyProvider.createEphemeralKey(API_VERSION, keyListener)
            }
        }

        fun getInstance() = instance ?: throw IllegalStateException("CustomerSession was not initialized")
    }
}

interface EphemeralKeyProvider {
    fun createEphemeralKey(apiVersion: String, keyUpdateListener: EphemeralKeyUpdateListener)
}

interface EphemeralKeyUpdateListener {
    fun onKeyUpdate(stripeResponseJson: String)
    fun onKeyUpdateFailure(responseCode: Int, message: String)
}
