/*
 * Asks presenter.isPlaceOpen whether the given restaurant is open, then hands the Result to
 * CheckPlaceOpenResultCoroutine inside the presenter's main context.
 */
package com.tortevik.skip.android.fragments.restaurant

import kotlinx.coroutines.withContext

class CheckPlaceOpenCoroutine (val presenter: RestaurantPresenter, private val restaurantId: String){
    suspend operator fun invoke(){
        val resultIsPlaceOpen = presenter.isPlaceOpen.invoke(restaurantId)
        withContext(presenter.provider.main){
            CheckPlaceOpenResultCoroutine(this@CheckPlaceOpenCoroutine, resultIsPlaceOpen).invoke()
        }
    }
}
