/*
 * Declares the Retrofit endpoint that posts the last-restaurant update as a form-encoded request,
 * and one lazily built client that all callers share.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SetLastRestService {

    @FormUrlEncoded
    @POST("customer/updateUserRestaurant.php")
    suspend fun setInfo(
        @Field("secretWord") secretWord: String,
        @Field("customerId") customerId: String,
        @Field("lastRestaurant") lastRestaurant: String,
        @Field("lastRestaurantTimestamp") lastRestaurantTime: String
    ): Response<String>

    companion object {

        // Built on first access only, against DataConstants.endpointURL, with Moshi as the
        // converter for the String reply that setInfo returns.
        val instance: SetLastRestService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()

            retrofit.create(SetLastRestService::class.java)
        }
    }

}
