/*
 * Declares the URL-encoded form POST that reports a customer's device details and settings, plus a
 * lazily built shared Retrofit client for it. Each parameter becomes one form field named by its
 * annotation, all sent as strings. The reply is returned as a raw ResponseBody for the caller to
 * read.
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

interface SetDeviceInfoService {

    @FormUrlEncoded
    @POST("customer/setDeviceInfoAndroid2.php")
    suspend fun setDeviceInfo(
        @Field("secretWord") secretWord: String,
        @Field("customerId") customerId: String,
        @Field("installationId") installationId: String,
        @Field("deviceToken") deviceToken: String,
        @Field("appVersion") appVersion: String,
        @Field("deviceModel") deviceModel: String,
        @Field("androidVersion") androidVersion: String,
        @Field("androidApiLevel") androidApiLevel: String,
        @Field("languageSetting") languageSetting: String,
        @Field("locationPermission") locationPermission: String,
        @Field("cameraPermission") cameraPermission: String,
        @Field("pushAlert") pushAlert: String,
        @Field("pushBadge") pushBadge: String,
        @Field("pushVibrate") pushVibrate: String
    ): Response<ResponseBody>

    companion object {
        // Built once on first access and then shared. The relative path resolves against
        // DataConstants.endpointURL, which Retrofit requires to end in a slash.
        val instance: SetDeviceInfoService by lazy {
            Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(SetDeviceInfoService::class.java)
        }
    }

}
