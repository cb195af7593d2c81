/*
 * Declares the form-encoded POST that detaches a payment method by sourceId, and lazily builds one
 * shared Retrofit client for it.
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

interface DetachPMService {

    /**
     * Both fields go in a url-encoded request body. The path is resolved against
     * DataConstants.endpointURL.
     */
    @FormUrlEncoded
    @POST("stripeAPI/detachPaymentMethod.php")

    suspend fun detachPM(
        @Field("secretWord") secretWord: String,
        @Field("sourceId") sourceId: String,
    ): Response<ResponseBody>

    companion object {
        // The client is created on first access and then reused. Kotlin's default lazy is
        // synchronized, so concurrent first calls still build a single instance.
        val instance: DetachPMService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
            retrofit.create(DetachPMService::class.java)
        }
    }
}
