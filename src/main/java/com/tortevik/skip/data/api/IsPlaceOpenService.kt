/*
 * Declares the Retrofit endpoint that posts a restaurant id as a form field to the isPlaceOpen
 * script. It returns the raw body for the caller to interpret.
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

interface IsPlaceOpenService {

    @FormUrlEncoded
    @POST("customer/isPlaceOpen.php")
    suspend fun isPlaceOpen(
        @Field("secretWord") secretWord: String,
        @Field("restaurantId") restaurantId: String
    ): Response<ResponseBody>

    companion object {
        // This lazy instance is created once on first use, against DataConstants.endpointURL, and
        // shared by every caller.
        val instance: IsPlaceOpenService by lazy {
            Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build().create(IsPlaceOpenService::class.java)
        }
    }

}
