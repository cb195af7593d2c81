/*
 * Loads the list of UrlLinksData through GetUrlLinksService, and getUrlLinksCall runs the request
 * inside safeApiCall. The converter has already decoded the list, so a successful status returns
 * it directly. A failed status returns Result.Error.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.UrlLinksData
import com.tortevik.skip.data.error.MyExceptions
import retrofit2.Response

class GetUrlLinksRemoteDataSource(
    private val service: GetUrlLinksService
) {
    private suspend fun getUrlLinks(): Result<List<UrlLinksData>> {
        val response: Response<List<UrlLinksData>> = service.getUrlLinks(secretWord = "YOUR_SECRET_WORD")

        return if (response.isSuccessful) {
            val body = response.body()

            // A successful response without a body counts as a success with an empty list, not as
            // an error.
            if (body != null) {
                Result.Success(body)
            } else {
                Result.Success(listOf())
            }
        } else {
            Result.Error(MyExceptions())
        }
    }

    suspend fun getUrlLinksCall(): Result<List<UrlLinksData>> {
        return safeApiCall(
            call = { getUrlLinks() },
            errorMessage = "error"
        )
    }
}
