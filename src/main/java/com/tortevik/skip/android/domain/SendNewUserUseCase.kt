/*
 * Use case contract invoked with a new user's customer id and name.
 */
package com.tortevik.skip.android.domain

abstract class SendNewUserUseCase {
    abstract suspend operator fun invoke(customerId: String, customerName: String): Result<String>
}
