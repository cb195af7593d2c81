/*
 * Declares a suspending send of a four-digit code string to a customer email.
 */
package com.tortevik.skip.android.domain

interface ISendValidationCodeRepository  {
    suspend fun sendCode(customerEmail: String, fourDigitNum: String): Result<String>
}
