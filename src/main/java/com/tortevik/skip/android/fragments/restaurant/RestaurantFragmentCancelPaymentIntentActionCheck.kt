/*
 * When invoked, prints a failure message if the shared result reference holds a Result.Error;
 * other values are silently ignored.
 */
package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.domain.Result
import kotlin.jvm.internal.Ref

class RestaurantFragmentCancelPaymentIntentActionCheck(private val result: Ref.ObjectRef<Result<*>>) {
    operator fun invoke() {
        if (result.element is Result.Error) {
            println("paymentIntent did not cancel")
        }
    }
}
