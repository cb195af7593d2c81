/*
 * Declares the customer/deleteProfile.php form POST with secretWord and customerId fields, and the
 * body comes back as a String. instance is built once per process on first use, with its own
 * Retrofit object separate from the other services' instances.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DeleteProfileService {

    @FormUrlEncoded
    @POST("customer/deleteProfile.php")
    suspend fun deleteProfile(
            @Field("secretWord") secretWord: String,
            @Field("customerId") customerId: String
    ): Response<String>

    companion object {

        val instance: DeleteProfileService by lazy {
            Retrofit.Builder()
                    .baseUrl(DataConstants.endpointURL)
                    .addConverterFactory(MoshiConverterFactory.create())
                    .build()
                    .create(DeleteProfileService::class.java)
        }
    }
}
