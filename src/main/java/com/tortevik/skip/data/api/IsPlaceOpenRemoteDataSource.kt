/*
 * Asks the server whether a restaurant is open and turns the plain-text reply into a Boolean
 * wrapped in Result.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class IsPlaceOpenRemoteDataSource(private val service: IsPlaceOpenService) {

    suspend fun isPlaceOpenCall(restaurantId: String): Result<Boolean> = safeApiCall(
        call = { isPlaceOpen(restaurantId) },
        errorMessage = "error"
    )

    private suspend fun isPlaceOpen(restaurantId: String): Result<Boolean> {

        val response =  service.isPlaceOpen("SECRET_WORD_PLACEHOLDER", restaurantId)
        return if (response.isSuccessful) {
            // Kotlin's toBoolean gives true only for "true" in any letter case. Any other text,
            // such as "1" or "open", gives false.
            val isOpen = response.body()?.string()?.toBoolean()!!
            Result.Success(isOpen)
        } else {
            // On a non-success status the error carries no code or message.
            Result.Error(MyExceptions())
        }
    }
}
