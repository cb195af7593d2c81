/*
 * Returns the presenter's menu item subtypes for the current GlobalVars.language.
 */
package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.globals.GlobalVars

class RestaurantPresenterGetTypesResultSubtype(val presenter: RestaurantPresenter) {

    suspend fun process() = presenter.getMenuItemSubtypes(GlobalVars.language)
}
