/*
 * Posts the customerId, with the form field secretWord set to a constant, and maps the response. A
 * 2xx with a null body still counts as Success and carries "deleteProfile returns null" in place
 * of a body, so a Success alone does not show whether the server sent one.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class DeleteProfileRemoteDataSource(private val service: DeleteProfileService) {

    suspend fun deleteProfileCall(customerId: String) =
        safeApiCall(
            call = { deleteProfile(customerId) },
            errorMessage = "error")

    private suspend fun deleteProfile(customerId: String): Result<String> {
        val response = service.deleteProfile("YOUR_SECRET_WORD", customerId)
        return if (response.isSuccessful) {
            val body = response.body()
            if (body != null) Result.Success(body)
            else Result.Success("deleteProfile returns null")
        } else {
            Result.Error(MyExceptions())
        }
    }
}
