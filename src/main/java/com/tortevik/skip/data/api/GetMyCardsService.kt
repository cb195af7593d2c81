/*
 * Retrofit interface for the saved-cards endpoint. getCards posts secretWord and customerId as
 * form fields, and Moshi decodes the JSON reply into a list of CustomCardData.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import com.tortevik.skip.data.api.model.CustomCardData
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GetMyCardsService {

    @FormUrlEncoded
    @POST("customer/getMySources.php")
    suspend fun getCards(@Field("secretWord") secretWord: String, @Field("customerId") customerId: String
    ):Response<List<CustomCardData>>

    companion object {
        // Created on the first getInstance call and reused afterwards. This service builds its own
        // Retrofit object against DataConstants.endpointURL.
        private val mInstance: GetMyCardsService by lazy {

            val retrofit =  Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()

            retrofit.create(GetMyCardsService::class.java)
        }
        fun getInstance() = mInstance
    }
}
