package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.globals.GlobalVars
import kotlinx.coroutines.withContext

class RestaurantPresenterGetRestaurantMenu(val presenter: RestaurantPresenter, val restaurant: String) {

    suspend fun process() {
        var result = presenter.getMenu(restaurant, GlobalVars.language)
        // The menu is fetched on the caller's context, and only showRestaurantMenu runs on
        // presenter.provider.main.
        withContext(presenter.provider.main) { presenter.showRestaurantMenu(result) }
    }

}
