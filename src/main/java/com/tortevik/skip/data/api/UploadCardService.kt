/*
 * Declares a Retrofit client that posts a card source's details and the customer id as a
 * URL-encoded form to the source-upload endpoint. Unlike the location client, it returns the raw
 * ResponseBody, so the caller reads the body text itself. The companion object lazily builds one
 * shared instance against the common base URL.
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

interface UploadCardService {

    @FormUrlEncoded
    @POST("customer/uploadSource2.php")
    suspend fun uploadCard(
        @Field("secretWord") secretWord: String,
        @Field("customerId") customerId: String,
        @Field("sourceId") sourceId: String,
        @Field("sourceFingerprint") sourceFingerprint: String,
        @Field("last4") last4String: String,
        @Field("endM") endM: Int,
        @Field("endY") endY: Int,
        @Field("brand") brand: String,
        @Field("defaultSource") defaultSource: String,
        @Field("active") active: String,
        @Field("type") type: String
    ): Response<ResponseBody>

    companion object {
        val instance: UploadCardService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
            retrofit.create(UploadCardService::class.java)
        }
    }
}
