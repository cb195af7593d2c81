/*
 * Declares the Retrofit endpoint that posts payment details as form fields to a script under
 * DataConstants.endpointURL. It returns the raw response, so callers read and parse the body
 * themselves.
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

interface InitPaymentIntentService {

    /**
     * The Int amounts are sent as their decimal text in the form.
     */
    @FormUrlEncoded
    @POST("stripeAPI/createPaymentIntent2.php")
    suspend fun initPaymentIntent(
        @Field("secretWord") secretWord: String,
        @Field("customerId") customerId: String,
        @Field("totalPrice") totalPrice: Int,
        @Field("totalPriceExVat") totalPriceExVat: Int,
        @Field("currency") currency: String,
        @Field("company") company: String
    ): Response<ResponseBody>

    companion object {
        // The client is built on first access and then shared. Retrofit's built-in handling of
        // ResponseBody serves this call, not Moshi.
        val instance: InitPaymentIntentService by lazy {
            Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build().create(InitPaymentIntentService::class.java)
        }
    }

}
