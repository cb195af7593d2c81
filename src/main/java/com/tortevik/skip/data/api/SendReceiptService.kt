/*
 * Declares the form-encoded receipt POST that takes a secret word and a QR code. It returns the
 * raw ResponseBody unconverted, so callers read the text themselves.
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

interface SendReceiptService {
	@POST("handleOrder/sendReceipt5.php")
	@FormUrlEncoded
	suspend fun sendReceipt(
		@Field("secretWord") secretWord: String,
		@Field("qrCode") qrCode: String
	): Response<ResponseBody>

	companion object {
		// Created once, on first use, and shared by every caller of instance.
		val instance: SendReceiptService by lazy {
			Retrofit.Builder()
				.baseUrl(DataConstants.endpointURL)
				.addConverterFactory(MoshiConverterFactory.create())
				.build()
				.create(SendReceiptService::class.java)
		}
	}
}
