/*
 * Asks GetCardFingerprintService for the fingerprint of one pmId and returns the raw response text
 * as a Result<String>. getCardFingerprintCall passes the private getCardFingerprint to
 * safeApiCall, and only the body text is handed on, without any parsing.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class GetCardFingerprintRemoteDataSource(private val service: GetCardFingerprintService) {

    suspend fun getCardFingerprintCall(pmId: String): Result<String> {
        return safeApiCall({ getCardFingerprint(pmId) }, "error")
    }

    private suspend fun getCardFingerprint(pmId: String): Result<String> {
        val response = service.getFingerprint(
            secretWord = "YOUR_SECRET_WORD",
            pmId = pmId
        )

        return if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                Result.Success(body.string())
            } else {
                // An empty 2xx reply gives this placeholder as a success value, so callers cannot
                // tell it from a real fingerprint by type alone.
                Result.Success("fingerprint returned null")
            }
        } else {
            // All non-2xx statuses collapse into the same error.
            Result.Error(MyExceptions())
        }
    }
}
