/*
 * Retrofit interface for the options endpoint. getOptions posts secretWord, menuId and language as
 * form fields, and the Moshi converter turns the reply into a list of GetOptionsData.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import com.tortevik.skip.data.api.model.GetOptionsData
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GetOptionsService {

    @FormUrlEncoded
    @POST("createOrder/getOptions.php")
    suspend fun getOptions(@Field("secretWord") secretWord: String, @Field("menuId") menuId: String, @Field("language") language: String
    ):Response<List<GetOptionsData>>

    companion object {
        // A single instance created lazily on the first getInstance call and shared after that,
        // with its own Retrofit object using DataConstants.endpointURL.
        private val mInstance: GetOptionsService by lazy {

            val retrofit =  Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()

            retrofit.create(GetOptionsService::class.java)
        }
        fun getInstance() = mInstance
    }
}
