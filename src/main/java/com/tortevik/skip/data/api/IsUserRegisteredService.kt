/*
 * Declares a form-encoded Retrofit endpoint that posts a secret word and an email to
 * customer/isUserRegistered.php and returns the raw response, along with one shared, lazily built
 * client.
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

/**
 * Form-encoded POST. Callers must handle a non-2xx status.
 */
interface IsUserRegisteredService {
    @FormUrlEncoded
    @POST("customer/isUserRegistered.php")
    suspend fun isUserRegistered(
        @Field("secretWord") secretWord: String,
        @Field("email") email: String
    ): Response<ResponseBody>

    companion object {
        // lazy builds the Retrofit client on first access and reuses it afterwards; with the
        // default synchronized mode, concurrent first accesses still produce one instance.
        val instance: IsUserRegisteredService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
            return@lazy retrofit.create(IsUserRegisteredService::class.java)
        }
    }
}
