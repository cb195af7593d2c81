/*
 * Retrofit interface for one form-encoded POST to createOrder/declineModifiedOrder.php, relative
 * to DataConstants.endpointURL. The lazy instance builds its Retrofit client on first access and
 * reads endpointURL only then. A later change to endpointURL, like the one TestApp.reset makes,
 * does not reach an instance already built.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DeclineModifiedOrderService {

    @FormUrlEncoded
    @POST("createOrder/declineModifiedOrder.php")
    suspend fun declineModifiedOrder(
            @Field("secretWord") secretWord: String,
            @Field("qrCode") qrCode: String
    ): Response<String>

    companion object {

        val instance: DeclineModifiedOrderService by lazy {
            Retrofit.Builder()
                    .baseUrl(DataConstants.endpointURL)
                    .addConverterFactory(MoshiConverterFactory.create())
                    .build()
                    .create(DeclineModifiedOrderService::class.java)
        }
    }
}
