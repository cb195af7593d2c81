/*
 * Use case contract invoked to upload a card model for a customer id.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.CustomCardDomainModel

abstract class UploadCardUseCase  {
    abstract suspend operator fun invoke(customerId: String, cardInfo: CustomCardDomainModel): Result<String>
}
