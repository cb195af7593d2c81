/*
 * Declares the form-encoded POST that retrieves a card fingerprint for a pmId, plus a lazily built
 * shared Retrofit client.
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

interface GetCardFingerprintService {

    @FormUrlEncoded
    @POST("stripeAPI/retrievePmCardFingerprint.php")

    suspend fun getFingerprint(
        @Field("secretWord") secretWord: String,
        @Field("pmId") pmId: String,
    ): Response<ResponseBody>

    companion object {
        // Created once on first use and kept for the process lifetime.
        val instance: GetCardFingerprintService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
            retrofit.create(GetCardFingerprintService::class.java)
        }
    }
}
