/*
 * Posts one sourceId to the detach endpoint through DetachPMFromDbService and maps the response. A
 * 2xx gives Result.Success with the body, or with "detachPMFromDb returns null" when there is
 * none. Any other status gives Result.Error(MyExceptions()) without the status or body.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class DetachPMFromDbRemoteDataSource(private val service: DetachPMFromDbService) {

    suspend fun detachPMFromDbCall(sourceId: String) =
        safeApiCall(
            call = { detachPMFromDb(sourceId) },
            errorMessage = "error")

    private suspend fun detachPMFromDb(sourceId: String): Result<String> {
        val response = service.detachPMFromDb("YOUR_SECRET_WORD", sourceId)
        return if (response.isSuccessful) {
            val body = response.body()
            if (body != null) Result.Success(body)
            else Result.Success("detachPMFromDb returns null")
        } else {
            Result.Error(MyExceptions())
        }
    }
}
