package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import com.tortevik.skip.data.api.model.StationData
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Form field names such as "restaurantId" and "secretWord" are the server's contract and must stay
 * unchanged.
 */
interface GetStationsService {

    /***
     * Gives all stations info under a restaurant
     * @param secretWord - secret word
     * @param restaurantId - Restaurant Id
     * @return returns response with list of stations
     */
    @FormUrlEncoded
    @POST("customer/getStations.php")
    suspend fun getStations(
        @Field("secretWord") secretWord: String,
        @Field("restaurantId") restaurantId: String
    ): Response<List<StationData>>

    companion object {
        // Built once on first access and shared; Moshi converts the returned JSON array into
        // StationData items.
        val instance: GetStationsService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(DataConstants.endpointURL)
                .addConverterFactory(
                    MoshiConverterFactory.create()
                )
                .build()
            retrofit.create(GetStationsService::class.java)
        }
    }
}
