/*
 * Use case taking a customer id and API version; StpEphemeralKeyProvider hands its successful
 * string to the Stripe listener.
 */
package com.tortevik.skip.android.domain

abstract class CreateCustomerKeyUseCase {
    abstract suspend operator fun invoke(customerId: String, apiVersion: String): Result<String>
}
