/*
 * Declares the form-encoded POST that sends the secret word, a customer email and a four-digit
 * number, plus a lazily built Retrofit client that all callers share.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SendValidationCodeService {
	@POST("customer/sendNewValidationCode.php")
	@FormUrlEncoded
	suspend fun sendCode(
		@Field("secretWord") secretWord: String,
		@Field("customerEmail") customerEmail: String,
		@Field("fourDigitNum") fourDigitNum: String
	): Response<String>

	companion object {
		// Built on first access; later reads of instance reuse the same client and proxy.
		val instance: SendValidationCodeService by lazy {
			Retrofit.Builder()
				.baseUrl(DataConstants.endpointURL)
				.addConverterFactory(MoshiConverterFactory.create())
				.build()
				.create(SendValidationCodeService::class.java)
		}
	}
}
