/*
 * Turns a menu lookup result into the shared menu state that the restaurant screen reads, then
 * tells the view either to show the menu or to report failure. On success it reads the station
 * list of the requested restaurant from GlobalVars.skipPlaces and files each available menu item
 * under its station. It also builds one pre-order station and one take-away station, and passes
 * every station through the presenter's sortMenu before storing it in GlobalVars. The view
 * callback comes last, so when showMenu runs, myMenus, myPreOrderMenu and myTakeAwayMenu all hold
 * the newly built values.
 */
package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.GetMenuRepo
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.MenuModelRaw
import com.tortevik.skip.android.model.MenuModelRawContent
import com.tortevik.skip.android.model.MenuModelRestaurant
import com.tortevik.skip.android.model.MenuModelStation
import kotlin.jvm.internal.Ref

/**
 * Holds the request, which supplies the restaurant name and the presenter, and a reference cell
 * whose element is read again at each use rather than copied once.
 */
class RestaurantMenuUpdater(
    private val request: RestaurantPresenterGetRestaurantMenu,
    private val result: Ref.ObjectRef<Result<List<GetMenuRepo>>>
) {
    /**
     * Handles only the Success and Error cases; any other kind of result leaves the globals and
     * the view untouched.
     */
    fun update() {
        when (result.element) {
            is Result.Success -> {
                // Holds one raw station per station of the chosen restaurant, in the order
                // skipPlaces lists them, each starting with no items.
                var tempStations = arrayListOf<MenuModelRaw>()
                // These placeholders stay empty and without a station name when no station of the
                // restaurant has the matching flag set.
                var tempStationsPreOrder = MenuModelRaw("", arrayListOf())
                var tempStationsTakeAway = MenuModelRaw("", arrayListOf())
                // Clearing the globals first means no menu from an earlier restaurant survives
                // into this one, even when the loops below add nothing.
                GlobalVars.myMenus = arrayListOf()
                GlobalVars.myPreOrderMenu =
                    MenuModelStation(arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf())
                GlobalVars.myTakeAwayMenu =
                    MenuModelStation(arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf())
                // Collect the stations of the selected restaurant; the last pre-order and take-away stations win
                for (i in GlobalVars.skipPlaces.indices) {
                    // Matches the place by exact name; if several places share that name, the
                    // stations of all of them are appended.
                    if (GlobalVars.skipPlaces[i].name == request.restaurant) {
                        for (k in GlobalVars.skipPlaces[i].stations.indices) {
                            tempStations.add(
                                MenuModelRaw(
                                    GlobalVars.skipPlaces[i].stations[k].stationName, arrayListOf()
                                )
                            )
                            // Flags are compared with 1, so any other value, such as 0, counts as
                            // off.
                            if (GlobalVars.skipPlaces[i].stations[k].canPreOrder == 1) {
                                tempStationsPreOrder = MenuModelRaw(
                                    GlobalVars.skipPlaces[i].stations[k].stationName, arrayListOf()
                                )
                            }
                            if (GlobalVars.skipPlaces[i].stations[k].canTakeAway == 1) {
                                tempStationsTakeAway = MenuModelRaw(
                                    GlobalVars.skipPlaces[i].stations[k].stationName, arrayListOf()
                                )
                            }
                        }
                    }
                }
                // Checks each item i of the result against every collected station, and each
                // data.map { ... }[i] reads one field of item i. For example, an item with station
                // "Grill" and availability 1 lands in the Grill entry, while the same item with
                // availability 0 is left out of all three menus.
                for (i in (result.element as Result.Success<List<GetMenuRepo>>).data.indices) {
                    for (k in tempStations.indices) {
                        // Equal station names are the only link between items and stations. An
                        // item whose station is not one of this restaurant's is dropped, and an
                        // item matching two entries with the same name is added to both.
                        if (tempStations[k].station == (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.station }[i]) {
                            // Only items with availability 1 are kept, and the MenuModelRawContent
                            // built below copies every field of the item unchanged.
                            if ((result.element as Result.Success<List<GetMenuRepo>>).data.map { it.availability }[i] == 1) {
                                tempStations[k].content.add(
                                    MenuModelRawContent(
                                        id = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.id }[i],
                                        name = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.name }[i],
                                        type = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.type }[i],
                                        subtype = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.subtype }[i],
                                        price = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.price }[i],
                                        priceexvat = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.priceexvat }[i],
                                        vat = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.vat }[i],
                                        availability = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.availability }[i],
                                        localizedDescription = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.localizedDescription }[i],
                                        canPreOrder = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.canPreOrder }[i],
                                        canTakeAway = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.canTakeAway }[i],
                                        hasOption = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.hasOption }[i]
                                    )
                                )
                            }
                        }
                    }
                }
                // Builds the pre-order list only from the single pre-order station chosen above,
                // scanning the whole result again.
                for (i in (result.element as Result.Success<List<GetMenuRepo>>).data.indices) {
                    if (tempStationsPreOrder.station == (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.station }[i]) {
                        // An item needs both its own canPreOrder flag and its availability at 1.
                        // For instance, an available item at that station with canPreOrder 0 shows
                        // in the station's regular menu but not in the pre-order menu.
                        if ((result.element as Result.Success<List<GetMenuRepo>>).data.map { it.canPreOrder }[i] == 1) {
                            if ((result.element as Result.Success<List<GetMenuRepo>>).data.map { it.availability }[i] == 1) {
                                tempStationsPreOrder.content.add(
                                    MenuModelRawContent(
                                        id = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.id }[i],
                                        name = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.name }[i],
                                        type = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.type }[i],
                                        subtype = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.subtype }[i],
                                        price = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.price }[i],
                                        priceexvat = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.priceexvat }[i],
                                        vat = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.vat }[i],
                                        availability = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.availability }[i],
                                        localizedDescription = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.localizedDescription }[i],
                                        canPreOrder = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.canPreOrder }[i],
                                        canTakeAway = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.canTakeAway }[i],
                                        hasOption = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.hasOption }[i]
                                    )
                                )
                            }
                        }
                    }
                }
                // Repeats the pre-order pass for the take-away station, using each item's
                // canTakeAway flag in place of canPreOrder.
                for (i in (result.element as Result.Success<List<GetMenuRepo>>).data.indices) {
                    if (tempStationsTakeAway.station == (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.station }[i]) {
                        if ((result.element as Result.Success<List<GetMenuRepo>>).data.map { it.canTakeAway }[i] == 1) {
                            if ((result.element as Result.Success<List<GetMenuRepo>>).data.map { it.availability }[i] == 1) {

                                tempStationsTakeAway.content.add(
                                    MenuModelRawContent(
                                        id = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.id }[i],
                                        name = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.name }[i],
                                        type = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.type }[i],
                                        subtype = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.subtype }[i],
                                        price = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.price }[i],
                                        priceexvat = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.priceexvat }[i],
                                        vat = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.vat }[i],
                                        availability = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.availability }[i],
                                        localizedDescription = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.localizedDescription }[i],
                                        canPreOrder = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.canPreOrder }[i],
                                        canTakeAway = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.canTakeAway }[i],
                                        hasOption = (result.element as Result.Success<List<GetMenuRepo>>).data.map { it.hasOption }[i]
                                    )
                                )
                            }
                        }
                    }
                }
                // Keeps the station order of tempStations, pairing each station name with the menu
                // that sortMenu returns for it.
                for (i in tempStations.indices) {
                    var sortedMenu = request.presenter.sortMenu(tempStations[i])
                    GlobalVars.myMenus.add(
                        MenuModelRestaurant(
                            station = tempStations[i].station,
                            menu = sortedMenu
                        )
                    )
                }
                // Replaces the empty values set at the start with the sorted pre-order and
                // take-away menus.
                GlobalVars.myPreOrderMenu = request.presenter.sortMenu(tempStationsPreOrder)
                GlobalVars.myTakeAwayMenu = request.presenter.sortMenu(tempStationsTakeAway)
                // Called only after all three globals are filled, so the view reads the complete
                // menus.
                request.presenter.view.showMenu()
            }
            is Result.Error -> {
                // Prints the exception carried by the error to standard output before telling the
                // view that the menu could not be loaded.
                println("getMenuPresenter error ${(result.element as Result.Error).ex}")
                request.presenter.view.getMenuFailed()
            }
        }
    }
}
