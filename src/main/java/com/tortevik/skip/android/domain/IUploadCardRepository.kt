/*
 * Declares a suspending upload of a card model for a customer id.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.CustomCardDomainModel

interface IUploadCardRepository  {
    suspend fun uploadCard(customerId: String, cardInfo: CustomCardDomainModel): Result<String>
}
