/*
 * Implements SetLastRestUseCase by passing customerId, lastRestaurant and lastRestaurantTime to
 * ISetLastRestRepository.setLastRest and returning its Result<String> through exhaustive.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.ISetLastRestRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SetLastRestUseCase
import com.tortevik.skip.android.domain.exhaustive

internal class SetLastRestUseCaseImpl(private val repository: ISetLastRestRepository): SetLastRestUseCase() {

    /**
     * lastRestaurantTime is a plain String that goes through unparsed, so its format is left to
     * the caller and the repository; named arguments keep the three Strings in their places.
     */
    override suspend fun invoke(
        customerId: String,
        lastRestaurant: String,
        lastRestaurantTime: String,
    ): Result<String> = repository.setLastRest(
        customerId = customerId,
        lastRestaurant = lastRestaurant,
        lastRestaurantTime = lastRestaurantTime
    ).exhaustive

}
