/*
 * Converts a successful options lookup into MenuOptionsModel groups stored in
 * GlobalVars.myMenuOptions, then calls showOptions(true); on error it prints the exception, leaves
 * the stored list unchanged and calls showOptions(false).
 */
package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.GetOptionsDomain
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.MenuOptionsModel
import com.tortevik.skip.android.model.OptionItemsModel

class GetOptionsResultCoroutine(private val parent: RestaurantPresenterGetOptions, private val result: Result<*>) {
    operator fun invoke(){
        when (result) {
            is Result.Success<*> -> {
                val optionGroups = result.data as Iterable<GetOptionsDomain>
                // Each group gets true for its fifth argument and each option item false for its
                // last; the new list replaces any earlier one.
                GlobalVars.myMenuOptions = optionGroups.map { MenuOptionsModel(it.dbName, it.localized, it.mandatory, it.canChooseSeveral, true, it.options.map { OptionItemsModel(it.menuId, it.name, it.price, it.priceexvat, it.availability, false)} as ArrayList<OptionItemsModel>) } as ArrayList<MenuOptionsModel>
                parent.presenter.view.showOptions(true)
            }
            is Result.Error -> {
                println("getOptions failure: ${result.ex}")
                parent.presenter.view.showOptions(false)
            }
        }
    }
}
