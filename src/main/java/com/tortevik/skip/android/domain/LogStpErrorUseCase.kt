/*
 * Use case contract invoked to log an error message for a customer id.
 */
package com.tortevik.skip.android.domain

abstract class LogStpErrorUseCase  {
    abstract suspend operator fun invoke(customerId: String, errorMsg: String): Result<String>
}
