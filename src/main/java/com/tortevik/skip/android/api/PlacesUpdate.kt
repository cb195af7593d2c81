/*
 * Turns the result of a places lookup into the shared GlobalVars.skipPlaces list and tells the
 * listener how it went. On success the shared list is rebuilt from scratch with a blank entry
 * first, then one RestInfoModel per place whose visible flag is 1, in input order. After that,
 * showPlaces receives the whole list. On error the shared list is not touched and only
 * getPlacesFailed is called.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.RestInfoRepo
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.RestInfoModel
import com.tortevik.skip.android.model.RestOpeningHours

/**
 * Holds one fixed result and its listener; each call to run rebuilds the shared list again from
 * that same result.
 */
internal class PlacesUpdate(
    private val listener: SkipAPI.IGetPlacesListener,
    private val result: Result<List<RestInfoRepo>>,
) {

    fun run() {
        when(result) {
            is Result.Success -> {
                // Clearing first keeps repeated runs from piling up entries, so the list ends with
                // one plus the number of visible places; for example, 3 places with 2 visible give
                // 3 entries.
                GlobalVars.skipPlaces.clear()
                // The list always starts with an empty placeholder entry
                GlobalVars.skipPlaces.add(
                    RestInfoModel(0, "", "", "", "", "", "", "",
                        "", "", 0.00, 0.00, "", "", 0, 0, 0, 0,
                        0.00, "",
                        RestOpeningHours(
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            ""
                        ),
                        listOf()
                    )
                )

                val places = result.data
                for (i in places.indices) {
                    // Only a visible value of exactly 1 keeps a place; 0 or any other value skips
                    // it. Each map call rebuilds a list over all places, so element i is simply
                    // places[i]'s field.
                    if (places.map { p -> p.visible }[i] == 1) {
                        // Fields are copied in declared order. The nineteenth argument is always
                        // 0.00, the name fills both the second and twentieth arguments, opening
                        // hours go open/close from Monday to Sunday, and the last argument is an
                        // empty list.
                        GlobalVars.skipPlaces.add(RestInfoModel(
                            places.map{p -> p.restaurantIdInt}[i],
                            places.map{p -> p.name}[i],
                            places.map { p -> p.companyName }[i],
                            places.map { p -> p.orgNumber }[i],
                            places.map { p -> p.address }[i],
                            places.map { p -> p.zip }[i],
                            places.map { p -> p.telephone }[i],
                            places.map { p -> p.city }[i],
                            places.map { p -> p.country }[i],
                            places.map { p -> p.supportEmail }[i],
                            places.map { p -> p.latitude }[i],
                            places.map { p -> p.longitude }[i],
                            places.map { p -> p.currency }[i],
                            places.map { p -> p.menuColor }[i],
                            places.map { p -> p.canPreOrder }[i],
                            places.map { p -> p.canTakeAway }[i],
                            places.map { p -> p.canServeSelf }[i],
                            places.map { p -> p.canServeTable }[i],
                            0.00,
                            places.map { p -> p.name }[i],
                            RestOpeningHours(
                                places.map { p -> p.openMon }[i],
                                places.map { p -> p.closeMon }[i],
                                places.map { p -> p.openTue }[i],
                                places.map { p -> p.closeTue }[i],
                                places.map { p -> p.openWed }[i],
                                places.map { p -> p.closeWed }[i],
                                places.map { p -> p.openThu }[i],
                                places.map { p -> p.closeThu }[i],
                                places.map { p -> p.openFri }[i],
                                places.map { p -> p.closeFri }[i],
                                places.map { p -> p.openSat }[i],
                                places.map { p -> p.closeSat }[i],
                                places.map { p -> p.openSun }[i],
                                places.map { p -> p.closeSun }[i]
                            ),
                            listOf()
                        ))
                    }
                }

                // The listener is passed the shared list object itself, with the leading blank
                // entry included.
                listener.showPlaces(GlobalVars.skipPlaces)
            }
            is Result.Error -> {
                // The exception is only printed to standard output, and the earlier contents of
                // GlobalVars.skipPlaces stay as they were.
                println("onCreateMap error " + result.ex)
                listener.getPlacesFailed()
            }
        }
    }

}
