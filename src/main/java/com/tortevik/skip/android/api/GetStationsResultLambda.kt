/*
 * Turns a stations result into StationsInfoModel entries, attaches them to matching global places,
 * and reports success or failure to the listener through onStationsReady.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.StationRepo
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.StationsInfoModel

internal fun getStationsResultLambda(
    restaurantId: String,
    listener: SkipAPI.IGetStationsListener,
    result: Result<List<StationRepo>>,
) {
    when (result) {
        is Result.Success -> {
            // The list is built new on each call, so an empty data list gives an empty list that
            // still replaces the stations of any matching place.
            val stations = mutableListOf<StationsInfoModel>()
            result.data.indices.forEach {
                // Each value comes from mapping the whole list and taking position it, which gives
                // that field of the it-th StationRepo.
                val stationName = result.data.map { station -> station.stationName }[it]
                val online = result.data.map { station ->
                    station.online
                }[it]
                val canPreOrder = result.data.map { station ->
                    station.canPreOrder
                }[it]
                val canTakeAway = result.data.map { station ->
                    station.canTakeAway
                }[it]
                val canServeSelf = result.data.map { station ->
                    station.canServeSelf
                }[it]
                val canServeTable = result.data.map { station ->
                    station.canServeTable
                }[it]
                stations.add(
                    StationsInfoModel(
                        stationName,
                        online,
                        canPreOrder,
                        canTakeAway,
                        canServeSelf,
                        canServeTable,
                    )
                )
            }
            // Attach the stations to every place whose name matches the requested id
            GlobalVars.skipPlaces.indices.forEach { index ->
                if (GlobalVars.skipPlaces[index].name == restaurantId) {
                    // Every place whose name matches gets the same list instance. If no name
                    // matches, nothing is stored, but the listener still receives true.
                    GlobalVars.skipPlaces[index].stations = stations
                }
            }
            listener.onStationsReady(true)
        }

        is Result.Error -> {
            // On error the exception is only printed and false is reported, and no global place is
            // changed.
            println("getStations error: ${result.ex}")
            listener.onStationsReady(false)
        }
    }
}
