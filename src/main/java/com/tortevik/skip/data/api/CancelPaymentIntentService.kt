package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CancelPaymentIntentService {

    /**
     * The reply stays a raw ResponseBody, so Moshi does not parse it; the caller reads the text
     * itself.
     */
    @FormUrlEncoded
    @POST("stripeAPI/cancelPaymentIntent.php")
    suspend fun cancelPaymentIntent(
            @Field("secretWord") secretWord: String,
            @Field("paymentIntentId") paymentIntentId: String
    ): Response<ResponseBody>

    companion object {

        // Built once on first access and reused afterwards.
        val instance: CancelPaymentIntentService by lazy {
            Retrofit.Builder()
                    .baseUrl(DataConstants.endpointURL)
                    .addConverterFactory(MoshiConverterFactory.create())
                    .build()
                    .create(CancelPaymentIntentService::class.java)
        }
    }
}
