/*
 * Declares the form-encoded POST that registers a customer by sending a secret word, the customer
 * id and name and an os value, and holds one shared Retrofit client for it.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SendNewUserService {
	@POST("customer/newUser2.php")
	@FormUrlEncoded
	suspend fun sendNewUser(
		@Field("secretWord") secretWord: String,
		@Field("customerId") customerId: String,
		@Field("customerName") customerName: String,
		@Field("os") os: String
	): Response<String>

	companion object {
		// Built on first access and reused after that; the relative path resolves against
		// DataConstants.endpointURL.
		val instance: SendNewUserService by lazy {
			Retrofit.Builder()
				.baseUrl(DataConstants.endpointURL)
				.addConverterFactory(MoshiConverterFactory.create())
				.build()
				.create(SendNewUserService::class.java)
		}
	}
}
