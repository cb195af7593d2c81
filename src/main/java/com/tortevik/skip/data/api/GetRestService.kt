/*
 * Declares the Retrofit endpoint that posts a form-encoded secret word to fetch all restaurants,
 * plus one lazily built shared instance of it.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import com.tortevik.skip.data.api.model.RestInfoData
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GetRestService {

    /***
     * Gives all restaurants info
     * @param secretWord - secretWord
     * @return returns response with list of Restaurants
     */
    @FormUrlEncoded
    @POST("customer/getRestaurants3.php")
    suspend fun getRestaurantInfo(
        @Field("secretWord") secretWord: String
    ): Response<List<RestInfoData>>

    /**
     * The lazy delegate builds the Retrofit client on first access only and reuses it afterwards;
     * it targets DataConstants.endpointURL and uses Moshi to turn response bodies into
     * RestInfoData lists.
     */
    companion object {
        val instance: GetRestService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(
                    MoshiConverterFactory.create()
                )
                .build()
            retrofit.create(GetRestService::class.java)
        }
    }
}
