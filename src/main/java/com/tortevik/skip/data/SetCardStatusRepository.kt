/*
 * Converts a domain card-status change into the API model and sends it through the remote data
 * source, returning its result unchanged.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ISetCardStatusRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.CardStatusDomain
import com.tortevik.skip.data.api.SetCardStatusRemoteDataSource
import com.tortevik.skip.data.api.model.CardStatusData

class SetCardStatusRepository (private val remoteDataSource: SetCardStatusRemoteDataSource) : ISetCardStatusRepository {
    override suspend fun setCardStatus(cardStatus: CardStatusDomain): Result<String> {
        // CardStatusData takes customerId, sourceId and active positionally, so this order must
        // match its constructor.
        return remoteDataSource.setCardStatusCall(
            CardStatusData(cardStatus.customerId, cardStatus.sourceId, cardStatus.active)
        )

    }
}
