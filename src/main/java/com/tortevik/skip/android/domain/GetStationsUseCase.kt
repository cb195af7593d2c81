/*
 * Use case invoked with a restaurant id, yielding a Result list of StationRepo.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.StationRepo

abstract class GetStationsUseCase {
    abstract suspend operator fun invoke(restaurantId: String): Result<List<StationRepo>>
}
