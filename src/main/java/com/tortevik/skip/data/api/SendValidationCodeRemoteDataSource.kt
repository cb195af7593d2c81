/*
 * Asks the server to send a four-digit validation code to a customer email, and maps the response
 * to a Result through safeApiCall.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class SendValidationCodeRemoteDataSource(private val service: SendValidationCodeService) {
	suspend fun sendValidationCodeCall(
		customerEmail: String,
		fourDigitNum: String
	): Result<String> =
		safeApiCall(
			call = { sendValidationCode(customerEmail, fourDigitNum) },
			errorMessage = "error"
		)

	private suspend fun sendValidationCode(
		customerEmail: String,
		fourDigitNum: String
	): Result<String> {
		val response =
			service.sendCode("YOUR_SECRET_WORD", customerEmail, fourDigitNum)
		return if (response.isSuccessful) {
			// A successful response with no body becomes Success("").
			val body = response.body() ?: ""
			Result.Success(body)
		} else {
			// Any non-2xx status gives a bare MyExceptions with no status code or error body,
			// unlike the receipt data source.
			Result.Error(MyExceptions())
		}
	}
}
