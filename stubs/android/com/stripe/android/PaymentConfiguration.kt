// Stand-in for Stripe's PaymentConfiguration: holds the publishable key given to init.
package com.stripe.android

import android.content.Context

class PaymentConfiguration private constructor(val publishableKey: String) {
    companion object {
        private var instance: PaymentConfiguration? = null

        fun init(context: Context, publishableKey: String) {
            instance = PaymentConfiguration(publishableKey)
        }

        /**
         * Stripe also reloads the key init saved to SharedPreferences.
         */
        fun getInstance(context: Context) =
            instance ?: throw IllegalStateException("PaymentConfiguration was not initialized")
    }
}
