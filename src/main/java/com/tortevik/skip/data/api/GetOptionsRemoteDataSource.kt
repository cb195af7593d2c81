/*
 * Fetches the options for one menu item through GetOptionsService. Unlike the menu call, it sends
 * the language to the server. getOptionsCall runs requestGetOptions through safeApiCall. A
 * successful status gives the decoded list, or an empty list when the body is null. A failing
 * status gives Result.Error with a MyExceptions that has no message.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.GetOptionsData
import com.tortevik.skip.data.error.MyExceptions

/* ==============================================================================================
Remote data source - calls Retrofit service and decides Success or Failure
=============================================================================================== */
class GetOptionsRemoteDataSource(private val service: GetOptionsService) {

    suspend fun getOptionsCall(menuId: String, language: String): Result<List<GetOptionsData>> = safeApiCall({ requestGetOptions(menuId, language) }, "error")

    private suspend fun requestGetOptions(menuId: String, language: String):
                    Result<List<GetOptionsData>> {

        // The language goes out as a form field, so any localization of the options happens on the
        // server side.
        val response = service.getOptions("SECRET_WORD_PLACEHOLDER", menuId, language)

        return if (response.isSuccessful) {
            val item = response.body()
            if (item != null)
                Result.Success(item)
            else
                Result.Success(listOf())
        } else
            Result.Error(MyExceptions())
    }
}
