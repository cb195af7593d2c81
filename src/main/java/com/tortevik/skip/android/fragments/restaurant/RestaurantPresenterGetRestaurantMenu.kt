/*
 * Fetches one restaurant's menu through the presenter in the current language, then wraps the
 * result in a Ref.ObjectRef and hands it to RestaurantMenuUpdater on presenter.provider.main.
 */
package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.GetMenuRepo
import com.tortevik.skip.android.globals.GlobalVars
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class RestaurantPresenterGetRestaurantMenu(val presenter: RestaurantPresenter, val restaurant: String) {

    suspend fun process() {
        // GlobalVars.language is read once, when the fetch starts.
        var result = presenter.getMenu(restaurant, GlobalVars.language)
        // The menu is fetched on the caller's context, and only RestaurantMenuUpdater runs on
        // presenter.provider.main.
        withContext(presenter.provider.main) { RestaurantMenuUpdater(this@RestaurantPresenterGetRestaurantMenu, Ref.ObjectRef<Result<List<GetMenuRepo>>>().apply { element = result }).update() }
    }

}
