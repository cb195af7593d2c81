/*
 * Use case contract invoked with a customer email and a four-digit code string.
 */
package com.tortevik.skip.android.domain

abstract class SendValidationCodeUseCase  {
    abstract suspend operator fun invoke(customerEmail: String, fourDigitNum: String): Result<String>
}
