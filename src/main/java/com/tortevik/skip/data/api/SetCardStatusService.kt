/*
 * Declares the POST that updates card status for a customer, sending its list fields as repeated
 * form keys. It also holds a lazily created client that all callers share.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SetCardStatusService {
	@POST("customer/updateCardStatus.php")
	@FormUrlEncoded
	suspend fun setCardStatus(
		@Field("secretWord") secretWord: String,
		@Field("customerId") customerId: String,
		@Field("sourceId[]") sourceId: ArrayList<String>,
		@Field("active[]") active: ArrayList<String>
	): Response<ResponseBody>

	companion object {
		val instance: SetCardStatusService by lazy {
			Retrofit.Builder()
				.baseUrl(DataConstants.endpointURL)
				.addConverterFactory(MoshiConverterFactory.create())
				.build()
				.create(SetCardStatusService::class.java)
		}
	}
}
