package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AcceptModifiedOrderService {

    @FormUrlEncoded
    @POST("createOrder/acceptModifiedOrder.php")
    suspend fun acceptModifiedOrder(
            @Field("secretWord") secretWord: String,
            @Field("qrCode") qrCode: String,
            @Field("newPrice") newPrice: Int,
            @Field("newPriceExVat") newPriceExVat: Int,
            @Field("newCount") newCount: Int
    ): Response<String>

    companion object {

        // Created on first access and then reused for every call.
        val instance: AcceptModifiedOrderService by lazy {
            Retrofit.Builder()
                    .baseUrl(DataConstants.endpointURL)
                    .addConverterFactory(MoshiConverterFactory.create())
                    .build()
                    .create(AcceptModifiedOrderService::class.java)
        }
    }
}
