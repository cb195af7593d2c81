/*
 * Looks up a customer by email. The server's JSON array reply is turned into CustomerInfoData
 * taken from its first element. An empty array counts as not registered and yields blank fields.
 * JSON that cannot be parsed and non-success statuses both become Result.Error.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.CustomerInfoData
import com.tortevik.skip.data.error.MyExceptions
import org.json.JSONArray
import org.json.JSONObject

class IsUserRegisteredRemoteDataSource(private val service: IsUserRegisteredService) {

    suspend fun isUserRegisteredCall(email: String): Result<CustomerInfoData> = safeApiCall(
        call = { isUserRegistered(email) },
        errorMessage = "error"
    )

    private suspend fun isUserRegistered(email: String): Result<CustomerInfoData> {
        val response = service.isUserRegistered("SECRET_WORD_PLACEHOLDER", email)

        return if (response.isSuccessful) {
            try {
                val jArray = JSONArray(response.body()?.string())
                if(jArray.length()!=0){
                    // Only the first element is read, and any further matches are ignored.
                    val jObject = JSONObject(jArray.get(0).toString())
                    // A missing key throws JSONException, which the catch below turns into
                    // Result.Error.
                    val customerId = jObject.getString("customerId")
                    val customerEmail = jObject.getString("email")
                    val name = jObject.getString("name")
                    Result.Success(
                        CustomerInfoData(customerId, customerEmail, name)
                    )
                }else{
                    // Callers can tell an unregistered email apart by the empty customerId.
                    Result.Success(
                        CustomerInfoData("", "", "")
                    )
                }
            } catch (e:Exception){
                Result.Error(MyExceptions("\n${response.code()}\n${response.errorBody()?.string()}\n"))
            }
        } else {
            // Both the status code and the server's error body go into the message.
            Result.Error(MyExceptions("\nError code: ${response.code()}\nError message: ${response.errorBody()?.string()}"))
        }
    }
}
