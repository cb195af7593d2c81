/*
 * Loads a customer's saved cards as CustomCardDomainModel items through the repository and returns
 * the repository's Result.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.GetMyCardsUseCase
import com.tortevik.skip.android.domain.IGetMyCardsRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.CustomCardDomainModel

internal class GetMyCardsUseCaseImpl(private val repository: IGetMyCardsRepository) : GetMyCardsUseCase() {
    /**
     * The card list is passed through without filtering, so an empty list is still a Success, and
     * Error results reach the caller unchanged.
     */
    override suspend operator fun invoke(customerId: String): Result<List<CustomCardDomainModel>> = when (val result = repository.getMyCards(customerId)) {
        is Result.Success -> result
        is Result.Error -> result
    }.exhaustive
}
