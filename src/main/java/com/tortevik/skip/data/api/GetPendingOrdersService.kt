package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import com.tortevik.skip.data.api.model.OrderInfoData
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The customer id is posted under the form field "loggedInUser", so renaming the Kotlin parameter
 * is fine but the field name must match the server.
 */
interface GetPendingOrdersService {

    /***
     * Gives the pending orders of a customer
     * @param secretWord - secret word
     * @param customerId - Customers Id
     * @return returns response with list of orders
     */
    @FormUrlEncoded
    @POST("createOrder/getMyPendingOrders2.php")
    suspend fun getPendingOrders(
        @Field("secretWord") secretWord: String,
        @Field("loggedInUser") customerId: String
    ): Response<List<OrderInfoData>>

    companion object {
        // Built once on first access and then shared; Retrofit rejects a base URL whose path does
        // not end in "/", so that failure surfaces here.
        val instance: GetPendingOrdersService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(
                    MoshiConverterFactory.create()
                )
                .build()
            retrofit.create(GetPendingOrdersService::class.java)
        }
    }
}
