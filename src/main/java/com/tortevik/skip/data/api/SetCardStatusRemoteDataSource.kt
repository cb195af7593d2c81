/*
 * Sends a customer's card statuses to the server by unpacking CardStatusData into form fields, and
 * maps the response to a Result via safeApiCall.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.CardStatusData
import com.tortevik.skip.data.error.MyExceptions

class SetCardStatusRemoteDataSource(private val service: SetCardStatusService) {
	suspend fun setCardStatusCall(cardStatus: CardStatusData): Result<String> =
		safeApiCall(
			call = { setCardStatus(cardStatus) },
			errorMessage = "error"
		)

	private suspend fun setCardStatus(cardStatus: CardStatusData): Result<String> {
		// The two lists from cardStatus go out in their own order; nothing here pairs them or
		// checks that their lengths match.
		val response =
			service.setCardStatus(
				"YOUR_SECRET_WORD",
				cardStatus.customerId,
				cardStatus.sourceId,
				cardStatus.active
			)
		return if (response.isSuccessful) {
			val body = response.body()?.string() ?: ""
			Result.Success(body)
		} else {
			// A non-2xx status becomes a bare MyExceptions, and the status code is dropped.
			Result.Error(MyExceptions())
		}
	}
}
