/*
 * Fetches the subtype list for one language through the form POST in GetSubtypesService and turns
 * the raw JSON array into GetSubtypesData pairs. getSubtypesRepoCall is the public entry and runs
 * requestGetSubtypesRepo inside safeApiCall. requestGetSubtypesRepo parses the body only when the
 * HTTP status is successful and otherwise returns Result.Error.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.GetSubtypesData
import com.tortevik.skip.data.error.MyExceptions
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

class GetSubtypesRemoteDataSource(
    private val service: GetSubtypesService
) {
    private suspend fun requestGetSubtypesRepo(
        language: String
    ): Result<ArrayList<GetSubtypesData>> {

        val response: Response<ResponseBody> = service.getSubtypes(
            secretWord = "YOUR_SECRET_WORD",
            language = language
        )

        // A successful status with a null body, or an empty array, still yields Result.Success
        // with an empty list.
        return if (response.isSuccessful) {
            val body = response.body()
            var getSubtypesData: GetSubtypesData?
            val arrayGetSubtypesData = ArrayList<GetSubtypesData>()

            // string() reads the whole body at once, and the body cannot be read a second time.
            body?.string()?.let { bodyString ->
                val bodyArray: JSONArray = JSONArray(bodyString)

                // Each entry holds its localized name under the key of the requested language
                for (i in 0 until bodyArray.length()) {
                    // For language "en", an entry {"dbName":"a","en":"Bolt"} becomes
                    // GetSubtypesData("a", "Bolt"). getString throws JSONException when either key
                    // is missing.
                    val obj = JSONObject(bodyArray.get(i).toString())

                    var tempName = obj.getString("dbName")
                    var tempSubtypeName = obj.getString(language)

                    getSubtypesData = GetSubtypesData(tempName, tempSubtypeName)

                    arrayGetSubtypesData.add(getSubtypesData!!)
                }
            }

            Result.Success(arrayGetSubtypesData)
        } else {
            Result.Error(MyExceptions())
        }
    }

    suspend fun getSubtypesRepoCall(
        language: String
    ): Result<ArrayList<GetSubtypesData>> {

        return safeApiCall(
            call = { requestGetSubtypesRepo(language) },
            errorMessage = "error"
        )
    }
}
