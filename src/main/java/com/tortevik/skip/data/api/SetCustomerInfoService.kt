/*
 * Declares the form POST that uploads customer info, plus a lazily built shared Retrofit client
 * for it. The fields are sent URL-encoded and the reply is read as a String.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import retrofit2.Retrofit
import retrofit2.Response
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SetCustomerInfoService {

    @FormUrlEncoded
    @POST("customer/setCustomerInfo.php")
    suspend fun setCustomerInfo(
        @Field("secretWord") secretWord: String,
        @Field("customerId") customerId: String,
        @Field("email") email: String,
        @Field("displayName") displayName: String
    ): Response<String>

    companion object {
        // Built once on first access and then reused. The relative path above resolves against
        // DataConstants.endpointURL, which Retrofit requires to end in a slash.
        val instance: SetCustomerInfoService by lazy {
            Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(SetCustomerInfoService::class.java)
        }
    }

}
