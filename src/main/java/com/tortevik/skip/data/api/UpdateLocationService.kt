/*
 * Declares a Retrofit client that posts a customer's latitude, longitude and a timestamp string as
 * a URL-encoded form to the location endpoint, resolved against the shared base URL. It returns
 * the raw HTTP response so callers can check its status. The companion object builds one instance
 * the first time it is read and reuses it afterwards.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UpdateLocationService {

    @FormUrlEncoded
    @POST("customer/updateLocation.php")
    suspend fun updateLocation(
        @Field("secretWord") secretWord: String,
        @Field("customerId") customerId: String,
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("lastCoordTimestamp") lastCoordTimestamp: String
    ): Response<String>

    companion object {
        // Kotlin's default synchronized lazy means concurrent first reads still share a single
        // Retrofit proxy.
        val instance: UpdateLocationService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
            retrofit.create(UpdateLocationService::class.java)
        }
    }
}
