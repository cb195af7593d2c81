/*
 * Loads a customer's saved cards through GetMyCardsService, and the Moshi converter decodes the
 * reply into CustomCardData objects. A successful status with a null body gives an empty list. Any
 * other status gives Result.Error with a MyExceptions that has no message.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.CustomCardData
import com.tortevik.skip.data.error.MyExceptions

class GetMyCardsRemoteDataSource(private val service: GetMyCardsService) {

    suspend fun getMyCardsCall(customerId: String): Result<List<CustomCardData>> = safeApiCall({ getMyCards(customerId) }, "error")

    private suspend fun getMyCards(customerId: String
    ): Result<List<CustomCardData>> {

        val response = service.getCards("SECRET_WORD_PLACEHOLDER", customerId)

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
