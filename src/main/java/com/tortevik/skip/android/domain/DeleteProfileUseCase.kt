/*
 * Callable use case taking a customer id and returning a string Result.
 */
package com.tortevik.skip.android.domain

abstract class DeleteProfileUseCase  {
    abstract suspend operator fun invoke(customerId:String): Result<String>
}
