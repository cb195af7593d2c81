/*
 * Passes a customer's card upload to the repository and returns the repository's Result as is, so
 * a Success or an Error reaches the caller unchanged.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.IUploadCardRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.UploadCardUseCase
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.CustomCardDomainModel

class UploadCardUseCaseImpl(
        private val repository: IUploadCardRepository
) : UploadCardUseCase() {
    override suspend fun invoke(
            customerId: String,
            cardInfo: CustomCardDomainModel
    ): Result<String> =
            when (val result = repository.uploadCard(
                    customerId = customerId,
                    cardInfo = cardInfo
            )) {
                is Result.Success -> result
                is Result.Error -> result
            }.exhaustive
}
