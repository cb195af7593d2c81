/*
 * Retrofit interface for the menu endpoint, with one shared instance that is built lazily. getMenu
 * posts secretWord and restaurantId as form fields and returns the raw ResponseBody, so the caller
 * parses the JSON itself.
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

interface GetMenuService {

    @FormUrlEncoded
    @POST("createOrder/getRestaurantMenu2.php")
    suspend fun getMenu(@Field("secretWord") secretWord: String, @Field("restaurantId") restaurant: String ): Response<ResponseBody>

    companion object {
        // Built once, on first access, through Kotlin's lazy (synchronized by default), then
        // returned to every getInstance caller.
        private val mInstance: GetMenuService by lazy {

            val retrofit =  Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()

            retrofit.create(GetMenuService::class.java)
        }

        fun getInstance() = mInstance
    }
}
