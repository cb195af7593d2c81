/*
 * Declares a form-encoded Retrofit POST to customer/sendFeedback.php that carries the secret word,
 * customer id, feedback, free text, app version and device model and version. It also holds one
 * shared, lazily built client.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SendFeedbackService {

    @FormUrlEncoded
    @POST("customer/sendFeedback.php")
    suspend fun sendFeedback(
        @Field("secretWord") secretWord: String,
        @Field("customerId") customerId: String,
        @Field("feedback") feedback: String,
        @Field("text") text: String,
        @Field("appVersion") appVersion: String,
        @Field("deviceModel") deviceModel: String,
        @Field("deviceVersion") deviceVersion: String
    ): Response<String>

    companion object {
        // The client is built on first access and then reused.
        val instance: SendFeedbackService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
            return@lazy retrofit.create(SendFeedbackService::class.java)
        }
    }
}
