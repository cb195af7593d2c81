/*
 * Use case contract invoked to set a customer's default PM by id.
 */
package com.tortevik.skip.android.domain

abstract class SetDefaultPMUseCase  {
    abstract suspend operator fun invoke(customerId: String, pmId: String): Result<String>
}
