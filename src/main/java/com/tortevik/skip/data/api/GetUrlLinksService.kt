/*
 * Declares the form-encoded POST that returns the link list, which Moshi decodes into
 * UrlLinksData. The request goes to the admin endpoint rather than the endpoint the type services
 * use.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.data.DataConstants
import com.tortevik.skip.data.api.model.UrlLinksData
import retrofit2.Retrofit
import retrofit2.Response
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GetUrlLinksService {

    @FormUrlEncoded
    @POST("getUrlLinks.php")
    suspend fun getUrlLinks(
        @Field("secretWord") secretWord: String?
    ): Response<List<UrlLinksData>>

    companion object {
        val instance by lazy {
            Retrofit.Builder()
                .baseUrl(DataConstants.endpointAdminURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(GetUrlLinksService::class.java)
        }
    }
}
