/*
 * Callable use case for a customer id, yielding a Result list of CustomCardDomainModel.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.CustomCardDomainModel

abstract class GetMyCardsUseCase {
    abstract suspend operator fun invoke(customerId:String):Result<List<CustomCardDomainModel>>
}
