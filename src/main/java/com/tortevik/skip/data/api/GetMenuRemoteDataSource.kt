/*
 * Fetches a restaurant's menu through GetMenuService and turns the raw JSON array in the reply
 * into GetMenuData entries. getMenuRepoCall runs requestGetMenuRepo through safeApiCall.
 * requestGetMenuRepo posts the fixed secretWord with the restaurant id, then parses every array
 * element by hand. For each element it picks the description field that matches the language
 * argument. A failing HTTP status, or any exception while parsing, becomes Result.Error holding a
 * MyExceptions whose message is built from the status code and the error body.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.GetMenuData
import com.tortevik.skip.data.error.MyExceptions
import org.json.JSONArray
import org.json.JSONObject

/* ==============================================================================================
Remote data source - calls Retrofit service and decides Success or Failure
=============================================================================================== */
class GetMenuRemoteDataSource(private val service: GetMenuService) {

    /**
     * The language is never sent to the server; it only selects which description key is read from
     * each item.
     */
    suspend fun getMenuRepoCall(restaurantId: String, language:String
    ): Result<ArrayList<GetMenuData>> = safeApiCall({ requestGetMenuRepo(restaurantId, language) }, "error")

    private suspend fun requestGetMenuRepo(restaurantId: String, language:String
    ): Result<ArrayList<GetMenuData>> {

        val response = service.getMenu("SECRET_WORD_PLACEHOLDER", restaurantId)

        return if (response.isSuccessful) {

            // get data from response and pass it to the repository

            val item = response.body()
            val list = ArrayList<GetMenuData>()
            try {
                if (item != null) {
                    // For example, language "fr" gives the key "description_fr". Every item must
                    // have this key, or getString throws and the whole call turns into an error.
                    val description = "description_" + language

                    // The body is read as a raw string and parsed with org.json, not by the Moshi
                    // converter. string() consumes the body, so it can be read only once.
                    val jsonString = item.string()

                    val jArray = JSONArray(jsonString)
                    for (i in 0 until jArray.length()) {

                        // Each element is parsed again from its string form. A missing key, or a
                        // value that can't be read as a number for a getInt or getDouble field,
                        // throws JSONException, which the catch below handles. So one malformed
                        // item discards the whole list.
                        val jObjInner = JSONObject(jArray.get(i).toString())
                        // fall back to the English description when the localized one is empty
                        if ( jObjInner.getString(description).isNotEmpty())
                            list.add(
                                GetMenuData(
                                    jObjInner.getInt("id"),
                                    jObjInner.getString("name"),
                                    jObjInner.getString("type"),
                                    jObjInner.getString("subtype"),
                                    jObjInner.getInt("price"),
                                    jObjInner.getInt("priceexvat"),
                                    jObjInner.getDouble("vat"),
                                    jObjInner.getString("station"),
                                    jObjInner.getInt("availability"),
                                    jObjInner.getString(description),
                                    jObjInner.getInt("canPreOrder"),
                                    jObjInner.getInt("canTakeAway"),
                                    jObjInner.getInt("hasOption")
                                )
                            )
                        else
                            list.add(
                                GetMenuData(
                                    jObjInner.getInt("id"),
                                    jObjInner.getString("name"),
                                    jObjInner.getString("type"),
                                    jObjInner.getString("subtype"),
                                    jObjInner.getInt("price"),
                                    jObjInner.getInt("priceexvat"),
                                    jObjInner.getDouble("vat"),
                                    jObjInner.getString("station"),
                                    jObjInner.getInt("availability"),
                                    jObjInner.getString("description_english"),
                                    jObjInner.getInt("canPreOrder"),
                                    jObjInner.getInt("canTakeAway"),
                                    jObjInner.getInt("hasOption")
                                )
                            )
                    }
                }
                // A null body also reaches this line, giving Success with an empty list.
                return Result.Success(list)
            } catch (e: Exception) {
                // This is reached when parsing fails even though the status was successful; the
                // message puts the status code and the error body text on separate lines.
                val errorMessage = "\n${response.code()}\n${response.errorBody()?.string()}\n"
                return Result.Error(MyExceptions(errorMessage))
            }
        } else {
            val errorMessage = "\nError code: ${response.code()}\nError message: ${response.errorBody()?.string()}"
            return Result.Error(MyExceptions(errorMessage))
        }
    }
}
