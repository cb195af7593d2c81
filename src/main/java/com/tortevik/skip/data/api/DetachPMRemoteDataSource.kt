/*
 * Sends a detach request for one sourceId through DetachPMService and turns the HTTP outcome into
 * a Result<String>. detachPMCall is the public entry and passes the private detachPM to
 * safeApiCall.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class DetachPMRemoteDataSource(private val service: DetachPMService) {

    suspend fun detachPMCall(sourceId: String): Result<String> {
        return safeApiCall({ detachPM(sourceId) }, "error")
    }

    private suspend fun detachPM(sourceId: String): Result<String> {
        val response = service.detachPM(secretWord = "YOUR_SECRET_WORD", sourceId = sourceId)

        return if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                // ResponseBody.string() reads the whole body into memory and can only be consumed
                // once.
                Result.Success(body.string())
            } else {
                // A 2xx reply with no body still counts as success, so callers get this fixed text
                // instead of an error.
                Result.Success("detachPM returned null")
            }
        } else {
            // Any non-2xx status becomes an error, and the status code and error body are dropped.
            Result.Error(MyExceptions())
        }
    }
}
