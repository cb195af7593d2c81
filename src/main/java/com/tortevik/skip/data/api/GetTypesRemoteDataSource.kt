/*
 * Fetches the type list for one language through GetTypesService and maps each JSON entry to
 * GetTypesData. Each GetTypesData holds the database name, VAT type, comment flag and localized
 * name. getTypesRepoCall wraps requestGetTypesRepo in safeApiCall. A successful status is parsed,
 * and any other status becomes Result.Error.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.GetTypesData
import com.tortevik.skip.data.error.MyExceptions
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

class GetTypesRemoteDataSource(
    private val service: GetTypesService
) {
    private suspend fun requestGetTypesRepo(
        language: String
    ): Result<ArrayList<GetTypesData>> {

        val response: Response<ResponseBody> = service.getTypes(
            secretWord = "YOUR_SECRET_WORD",
            language = language
        )

        return if (response.isSuccessful) {
            val body = response.body()
            var getTypesData: GetTypesData?
            val arrayGetTypesData = ArrayList<GetTypesData>()

            // With a null body nothing is parsed, and Result.Success carries an empty list.
            body?.string()?.let { bodyString ->
                val bodyArray: JSONArray = JSONArray(bodyString)

                // Each entry holds its localized name under the key of the requested language
                for (i in 0 until bodyArray.length()) {
                    val obj = JSONObject(bodyArray.get(i).toString())

                    var tempName = obj.getString("dbName")
                    var vatType = obj.getString("vatType")
                    // getInt accepts a JSON number or a numeric string. Any other value throws
                    // JSONException, and so does a missing key.
                    var canComment = obj.getInt("canComment")
                    // The localized name is read under the language code itself, so language "de"
                    // needs a "de" key in every entry.
                    var tempTypeName = obj.getString(language)

                    getTypesData = GetTypesData(
                        tempName,
                        vatType,
                        canComment,
                        tempTypeName
                    )

                    arrayGetTypesData.add(getTypesData!!)
                }
            }

            Result.Success(arrayGetTypesData)
        } else {
            Result.Error(MyExceptions())
        }
    }

    suspend fun getTypesRepoCall(
        language: String
    ): Result<ArrayList<GetTypesData>> {

        return safeApiCall(
            call = { requestGetTypesRepo(language) },
            errorMessage = "error"
        )
    }
}
