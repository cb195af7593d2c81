/*
 * Declares a form-encoded Retrofit POST to stripeAPI/logStripeError.php that carries the secret
 * word, customer id and error message. It also holds one shared, lazily built client rooted at
 * DataConstants.endpointURL.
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

interface LogStpErrorService {
    @FormUrlEncoded
    @POST("stripeAPI/logStripeError.php")
    suspend fun logStpError(
        @Field("secretWord") secretWord: String,
        @Field("customerId") customerId: String?,
        @Field("errorMsg") errorMsg: String?
    ): Response<ResponseBody>

    companion object {
        // The client is created once on first access and reused on every later call.
        val instance: LogStpErrorService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
            return@lazy retrofit.create(LogStpErrorService::class.java)
        }
    }
}
