/*
 * Declares the Retrofit endpoint for subtypes. It is a form-encoded POST that carries secretWord
 * and language and returns the raw body undecoded, so the caller parses the JSON by hand.
 */
package com.tortevik.skip.data.api

import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.Response
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import com.tortevik.skip.data.DataConstants

interface GetSubtypesService {

    @FormUrlEncoded
    @POST("handleOrder/getSubtypes.php")
    suspend fun getSubtypes(
        @Field("secretWord") secretWord: String,
        @Field("language") language: String,
    ): Response<ResponseBody>

    companion object {
        // The instance is built on first access and then shared. Its relative path resolves
        // against DataConstants.endpointURL.
        val instance by lazy {
            Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(GetSubtypesService::class.java)
        }
    }
}
