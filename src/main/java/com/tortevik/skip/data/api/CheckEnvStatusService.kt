/*
 * Retrofit interface for the environment status check: a form-encoded POST to checkEnvStatus.php.
 * The parameter appType is sent under the form field name "app", not "appType" as in the version
 * check. The companion lazily builds one shared instance on DataConstants.endpointAdminURL.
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

interface CheckEnvStatusService {
    @FormUrlEncoded
    @POST("checkEnvStatus.php")
    suspend fun checkEnvStatus (
        @Field("secretWord") secretWord: String,
        @Field("app") appType: String
    ): Response<ResponseBody>

    companion object {

        val instance: CheckEnvStatusService by lazy {
            Retrofit.Builder()
                .baseUrl(DataConstants.endpointAdminURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(CheckEnvStatusService::class.java)
        }
    }
}
