package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.globals.GlobalVars
import kotlinx.coroutines.withContext

class RestaurantPresenterGetOptions(val presenter : RestaurantPresenter, val menuId : String) {

    suspend fun process() {

        var result = presenter.getOptionsData(menuId, GlobalVars.language)

        // The fetch runs on whatever context process() is called from; only handing the result to
        // GetOptionsResultCoroutine is moved onto presenter.provider.main.
        withContext(presenter.provider.main) { GetOptionsResultCoroutine(this@RestaurantPresenterGetOptions, result)() }

    }

}
