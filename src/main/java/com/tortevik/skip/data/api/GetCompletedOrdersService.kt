/*
 * Declares the form-encoded POST that returns a customer's completed orders as JSON, decoded by
 * Moshi into OrderInfoCompletedData items.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import com.tortevik.skip.data.api.model.OrderInfoCompletedData
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GetCompletedOrdersService {

    @FormUrlEncoded
    @POST("createOrder/getMyCompletedOrders3.php")

    suspend fun getCompletedOrders(
        @Field("secretWord") secretWord: String,
        @Field("customerId") customerId: String,
    ): Response<List<OrderInfoCompletedData>>

    companion object {
        // A single client is built on first access and shared by every caller.
        val instance: GetCompletedOrdersService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
            retrofit.create(GetCompletedOrdersService::class.java)
        }
    }
}
