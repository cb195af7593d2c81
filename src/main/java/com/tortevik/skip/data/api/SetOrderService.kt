/*
 * Declares the Retrofit endpoint that posts a whole order as one form-encoded request, and a
 * lazily built shared client for it. Scalar order fields go as single form fields. Per-item and
 * per-option data go as parallel lists whose field names end in "[]".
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

interface SetOrderService {
    @FormUrlEncoded
    @POST("createOrder/createMultipleItemsOrder10.php")
    suspend fun setOrder(
        @Field("secretWord") secretWord: String,
        @Field("customerId") customerId: String,
        @Field("restaurantId") restaurantId: String,
        @Field("restaurantIdInt") restaurantIdInt: Int,
        @Field("address") address: String,

        @Field("itemIds[]") itemIds: ArrayList<Int>,
        @Field("itemNames[]") itemNames: ArrayList<String>,
        @Field("itemQuants[]") itemQuants: ArrayList<Int>,
        @Field("itemPrices[]") itemPrices: ArrayList<Int>,
        @Field("itemPricesExVat[]") itemPricesExVat: ArrayList<Int>,
        @Field("itemComments[]") itemComments: ArrayList<String>,
        @Field("itemContentKeys[]") itemContentKeys: ArrayList<String>,
        @Field("itemHasOptions[]") itemHasOptions: ArrayList<Int>,

        @Field("qrCode") qrCode: String,
        @Field("payStatus") payStatus: String,
        @Field("totalPrice") totalPrice: Int,
        @Field("totalPriceExVat") totalPriceExVat: Int,
        @Field("totalFee") totalFee: Int,
        @Field("totalNumOfItems") totalNumOfItems: String,

        @Field("deviceToken") deviceToken: String,
        @Field("deviceType") deviceType: String,
        @Field("currency") currency: String,

        @Field("paymentRef") paymentRef: String,
        @Field("station") station: String,
        @Field("takeAway") takeAway: Int,
        @Field("tableService") tableService: Int,
        @Field("tableNumber") tableNumber: Int,

        @Field("optionNames[]") optionNames: ArrayList<String>,
        @Field("optionPrices[]") optionPrices: ArrayList<Int>,
        @Field("optionPricesExVat[]") optionPricesExVat: ArrayList<Int>,
        @Field("optionContentKeys[]") optionContentKeys: ArrayList<String>
    ): Response<ResponseBody>

    companion object {

        // Created on first access only and shared afterwards, with DataConstants.endpointURL as
        // its base URL.
        val instance: SetOrderService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()

            retrofit.create(SetOrderService::class.java)
        }
    }
}
