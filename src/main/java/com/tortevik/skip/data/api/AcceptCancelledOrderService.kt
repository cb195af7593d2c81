package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AcceptCancelledOrderService {

    @FormUrlEncoded
    @POST("createOrder/acceptCancelledOrder.php")
    suspend fun acceptCancelledOrder(
            @Field("secretWord") secretWord: String,
            @Field("qrCode") qrCode: String
    ): Response<String>

    companion object {

        // Built once on first access, then reused by every caller. The Moshi converter turns the
        // reply into the String the method returns.
        val instance: AcceptCancelledOrderService by lazy {
            Retrofit.Builder()
                    .baseUrl(DataConstants.endpointURL)
                    .addConverterFactory(MoshiConverterFactory.create())
                    .build()
                    .create(AcceptCancelledOrderService::class.java)
        }
    }
}
