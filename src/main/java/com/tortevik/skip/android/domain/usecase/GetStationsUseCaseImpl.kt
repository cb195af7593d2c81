/*
 * Fetches the stations of one restaurant by handing its id to the injected repository and
 * returning that call's Result unchanged.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.GetStationsUseCase
import com.tortevik.skip.android.domain.IGetStationsRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.StationRepo

class GetStationsUseCaseImpl(
    private val repository: IGetStationsRepository
) : GetStationsUseCase() {
    override suspend operator fun invoke(restaurantId: String): Result<List<StationRepo>> {
        // The restaurant id is not checked here, so an empty id still reaches the repository.
        val result = repository.getStations(restaurantId)
        return when (result) {
            is Result.Success -> result
            is Result.Error -> result
        }.exhaustive
    }
}
