/*
 * Retrofit interface for the version check: a form-encoded POST to getMinAppVersion.php with the
 * secretWord and appType fields. It returns the raw body so that CheckAppVersionRemoteDataSource
 * can parse it itself. The companion holds one shared instance built against
 * DataConstants.endpointAdminURL.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.Response
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

// This service runs on client, to check updates.

interface CheckAppVersionService {

    @FormUrlEncoded
    @POST("getMinAppVersion.php")
    suspend fun checkAppVersion (
        @Field("secretWord") secretWord: String,
        @Field("appType") appType: String
    ): Response<ResponseBody>

    // retrofit object in singleton
    companion object {

        // Built on first access and reused afterwards; Kotlin's default lazy initialisation is
        // synchronized.
        val instance: CheckAppVersionService by lazy {
            Retrofit.Builder()
                .baseUrl(DataConstants.endpointAdminURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(CheckAppVersionService::class.java)
        }
    }
}
