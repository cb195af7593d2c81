/*
 * Asks the admin endpoint for the version info of the "android_user" app type and turns the JSON
 * reply into a MinAppVersionData. checkAppVersionCall hands the private checkAppVersion to
 * safeApiCall. checkAppVersion posts through CheckAppVersionService and reads only the first
 * element of the returned JSON array. Both non-2xx replies and parse failures become Result.Error
 * wrapping MyExceptions text that starts with the status code.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.MinAppVersionData
import com.tortevik.skip.data.error.MyExceptions
import org.json.JSONArray
import org.json.JSONObject

class CheckAppVersionRemoteDataSource(private val service: CheckAppVersionService) {
    suspend fun checkAppVersionCall(): Result<MinAppVersionData> = safeApiCall({
        checkAppVersion()
    }, "error")

    private suspend fun checkAppVersion(): Result<MinAppVersionData> {
        val response = service.checkAppVersion("SECRET_WORD_PLACEHOLDER", "android_user")
        if (response.isSuccessful) {
            val responseBody = response.body()
            // Starts as three empty strings, so a successful reply with a null body still returns
            // Success with empty fields.
            var dataForReturn = MinAppVersionData("", "", "")
            try {
                if (responseBody != null) {
                    val jsonString = responseBody.string()
                    // The reply must be a JSON array, and only index 0 is read, so later entries
                    // are ignored. An empty array or a missing key throws and ends up in the catch
                    // below.
                    val firstEntryJson = JSONArray(jsonString).get(0).toString()
                    val jObject = JSONObject(firstEntryJson)
                    val android_user = jObject.getString("android_user")
                    val android_user_url = jObject.getString("android_user_url")
                    val android_user_latest = jObject.getString("android_user_latest")
                    dataForReturn = MinAppVersionData(android_user, android_user_url, android_user_latest)
                }
                return  Result.Success(dataForReturn)
            } catch (e: Exception) {
                // Any exception from reading or parsing is reported with the status code. With no
                // error body the text becomes "\n200\nnull\n", because a null string concatenates
                // as "null".
                return  Result.Error(MyExceptions(
                    "\n" + response.code() + "\n" +
                            (response.errorBody()?.string() + "\n")
                ))
            }
        } else {
            // For a non-2xx reply the message reads like "\nError code: 500\nError message: …",
            // taken from the error body.
            val errorBody = response.errorBody()
            return  Result.Error(MyExceptions(
                "\nError code: " + response.code() +
                        "\nError message: " + errorBody?.string()
            ))
        }
    }
}
