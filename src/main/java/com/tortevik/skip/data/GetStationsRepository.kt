/*
 * Fetches the stations of one restaurant from the remote data source and maps each item to a
 * StationRepo, keeping the list's order and length; an error result is returned unchanged.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IGetStationsRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.StationRepo
import com.tortevik.skip.data.api.GetStationsRemoteDataSource

class GetStationsRepository(
    private val remoteDataSource: GetStationsRemoteDataSource,
): IGetStationsRepository {
    override suspend fun getStations( restaurantId: String): Result<List<StationRepo>> {
        return when (val stations = remoteDataSource.getStationsCall(restaurantId)) {
            is Result.Success -> Result.Success(
                    stations.data.map {
                        // Fields are passed by position, so their order must match the StationRepo
                        // constructor's parameters. An empty list maps to an empty list.
                        StationRepo(
                                it.stationName,
                                it.online,
                                it.canPreOrder,
                                it.canTakeAway,
                                it.canServeSelf,
                                it.canServeTable
                        )
                    }
            )
            is Result.Error -> stations
        }

    }

}
