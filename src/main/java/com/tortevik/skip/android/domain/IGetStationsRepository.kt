/*
 * Declares a suspending fetch of stations for a restaurant id, wrapped in Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.StationRepo

interface IGetStationsRepository  {
    suspend fun getStations(restaurantId: String): Result<List<StationRepo>>
}
