/*
 * Loads a customer's saved payment cards from the remote data source and rewrites each one as a
 * CustomCardDomainModel, handing failures back unchanged.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IGetMyCardsRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.CustomCardDomainModel
import com.tortevik.skip.data.api.GetMyCardsRemoteDataSource

class GetMyCardsRepository(private val remoteDataSource: GetMyCardsRemoteDataSource) :
    IGetMyCardsRepository {

    override suspend fun getMyCards(customerId: String): Result<List<CustomCardDomainModel>> {
        val result = remoteDataSource.getMyCardsCall(customerId)
        if (result is Result.Success) {
            // Nine card fields are passed positionally, so brand, last4String, sourceFingerprint
            // and the rest must keep the domain constructor's order; two same-typed fields swapped
            // there would still compile and silently mix values.
            return Result.Success(
                result.data.map { cardModel ->
                    CustomCardDomainModel(
                        cardModel.brand,
                        cardModel.last4String,
                        cardModel.sourceFingerprint,
                        cardModel.sourceId,
                        cardModel.defaultSource,
                        cardModel.endMonth,
                        cardModel.endYear,
                        cardModel.active,
                        cardModel.type
                    )
                }
            )
        } else {
            // The error keeps its original content.
            return result as Result.Error
        }
    }
}
