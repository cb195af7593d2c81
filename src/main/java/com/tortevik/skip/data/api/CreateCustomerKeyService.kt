/*
 * Retrofit interface for the key request: a form-encoded POST to stripeAPI/ephemeralKey.php with
 * the secretWord, customerId and apiVersion fields. Unlike the two admin services, its lazily
 * built shared instance uses DataConstants.endpointURL as the base URL.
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

interface CreateCustomerKeyService {
    /**
     * Both annotations still apply to createKey below, despite the blank line between them.
     */
    @FormUrlEncoded
    @POST("stripeAPI/ephemeralKey.php")

    suspend fun createKey (
        @Field("secretWord") secretWord: String,
        @Field("customerId") customerId: String,
        @Field("apiVersion") apiVersion: String
    ): Response<ResponseBody>

    companion object {
        val instance: CreateCustomerKeyService by lazy {
            Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(CreateCustomerKeyService::class.java)
        }
    }
}
