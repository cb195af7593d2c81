/*
 * Queries the environment status on the admin endpoint and returns the reply body as plain text.
 * checkEnvStatusCall passes the private checkEnvStatus to safeApiCall. checkEnvStatus posts with
 * app "android" through CheckEnvStatusService and does no parsing, so callers interpret the
 * string.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class CheckEnvStatusRemoteDataSource(private val service: CheckEnvStatusService) {
    // This service runs on client

    suspend fun  checkEnvStatusCall(): Result<String> = safeApiCall({
        checkEnvStatus()
    }, "error")

    private suspend fun checkEnvStatus(): Result<String> {

        val response = service.checkEnvStatus("SECRET_WORD_PLACEHOLDER", "android")
        if (response.isSuccessful) {
            val responseBody = response.body()
            try {
                // A successful reply with no body yields Success(""), so callers cannot tell an
                // empty body from a missing one.
                return  if (responseBody != null) {
                    val jsonString = responseBody.string()
                    Result.Success(jsonString)
                } else {
                    Result.Success("")
                }
            } catch (e: Exception) {
                // Inside the try, only reading the body can throw. The message carries the status
                // code and, when there is no error body, the literal text "null".
                return  Result.Error(MyExceptions(
                    "\n" + response.code() + "\n" +
                            (response.errorBody()?.string() + "\n")
                ))
            }
        } else {
            // For a non-2xx status the error text is built from the code and the error body, in
            // the same format as the version check.
            val errorBody = response.errorBody()
            return  Result.Error(MyExceptions(
                "\nError code: " + response.code() +
                        "\nError message: " + errorBody?.string()
            ))
        }
    }
}
