/*
 * Converts a CustomCardDomainModel into CustomCardData and uploads it for the given customerId
 * through the remote data source, returning its Result unchanged.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IUploadCardRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.CustomCardDomainModel
import com.tortevik.skip.data.api.UploadCardRemoteDataSource
import com.tortevik.skip.data.api.model.CustomCardData

class UploadCardRepository(private val remoteDataSource : UploadCardRemoteDataSource) : IUploadCardRepository {
    override suspend fun uploadCard(customerId: String, cardInfo: CustomCardDomainModel): Result<String> {
        // Every card field is copied by name with no defaults or added values; customerId travels
        // as a separate argument to uploadCardCall rather than inside the card.
        val cardToUpload = CustomCardData(
            brand =  cardInfo.brand,
            last4String = cardInfo.last4String,
            sourceFingerprint = cardInfo.sourceFingerprint,
            sourceId = cardInfo.sourceId,
            defaultSource = cardInfo.defaultSource,
            endMonth = cardInfo.endMonth,
            endYear = cardInfo.endYear,
            active = cardInfo.active,
            type = cardInfo.type
        )
        return remoteDataSource.uploadCardCall(customerId, cardToUpload)
    }
}
