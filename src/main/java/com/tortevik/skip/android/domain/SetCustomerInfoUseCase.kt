/*
 * Use case contract invoked to set a customer's email and display name.
 */
package com.tortevik.skip.android.domain

abstract class SetCustomerInfoUseCase  {
    abstract suspend operator fun invoke(customerId: String, email: String, displayName: String): Result<String>
}
