/*
 * Declares the URL-encoded form POST that sets a customer's default payment method, plus a lazily
 * built shared Retrofit client for it. The reply stays a raw ResponseBody so callers read it as
 * plain text.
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

interface SetDefaultPMService {

    @FormUrlEncoded
    @POST("customer/setDefPaymentMethod.php")
    suspend fun setDefaultPM(
        @Field("secretWord") secretWord: String,
        @Field("customerId") customerId: String,
        @Field("pmId") pmId: String
    ): Response<ResponseBody>

    companion object {
        // Created on first access and reused. Retrofit requires DataConstants.endpointURL to end
        // in a slash for the relative path to resolve.
        val instance: SetDefaultPMService by lazy {
            Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(SetDefaultPMService::class.java)
        }
    }

}
