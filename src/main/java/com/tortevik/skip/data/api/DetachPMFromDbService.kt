/*
 * Declares the customer/detachPMFromDb.php POST, which sends secretWord and sourceId as form
 * fields. Because it is suspend, it must be called from a coroutine. Its lazy instance fixes the
 * base URL at first use, so DataConstants.endpointURL must be set before anything touches
 * instance.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DetachPMFromDbService {

    @FormUrlEncoded
    @POST("customer/detachPMFromDb.php")
    suspend fun detachPMFromDb(
            @Field("secretWord") secretWord: String,
            @Field("sourceId") sourceId: String
    ): Response<String>

    companion object {

        val instance: DetachPMFromDbService by lazy {
            Retrofit.Builder()
                    .baseUrl(DataConstants.endpointURL)
                    .addConverterFactory(MoshiConverterFactory.create())
                    .build()
                    .create(DetachPMFromDbService::class.java)
        }
    }
}
