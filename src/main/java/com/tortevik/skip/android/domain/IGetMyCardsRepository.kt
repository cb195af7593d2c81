/*
 * Declares a suspending fetch of a customer's saved cards, wrapped in Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.CustomCardDomainModel

interface IGetMyCardsRepository {
    suspend fun getMyCards(customerId: String): Result<List<CustomCardDomainModel>>
}
