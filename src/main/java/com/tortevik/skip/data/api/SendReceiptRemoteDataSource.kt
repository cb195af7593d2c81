/*
 * Sends a scanned QR code to the receipt endpoint and turns the HTTP result into a Result, passing
 * the work through safeApiCall with the message "error".
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class SendReceiptRemoteDataSource(private val service: SendReceiptService) {
	suspend fun sendReceiptCall(qrCode: String): Result<String> =
		safeApiCall(
			call = { sendReceipt(qrCode) },
			errorMessage = "error"
		)

	private suspend fun sendReceipt(qrCode: String): Result<String> {
		val response = service.sendReceipt("YOUR_SECRET_WORD", qrCode)
		return if (response.isSuccessful) {
			// A successful response with no body yields Success("") rather than an error.
			val body = response.body()?.string() ?: ""
			Result.Success(body)
		} else {
			// For a 404 the message reads "\nError code: 404\nError message: " followed by the
			// error body text, or "null" when there is no error body.
			val errorMessage = StringBuilder().append("\nError code: ${response.code()}\n")
				.append("Error message: ${response.errorBody()?.string()}").toString()
			Result.Error(MyExceptions(message = errorMessage))

		}
	}
}
