/*
 * Gets the stations for one restaurant id through a newly provided use case, then hands the result
 * to getStationsResultLambda on api.provider.main.
 */
package com.tortevik.skip.android.api

import kotlinx.coroutines.withContext

internal suspend fun getStationsLambda(
    api: SkipAPI,
    restaurantId: String,
    listener: SkipAPI.IGetStationsListener,
) {
    val getStationsUseCase = Injection.provideGetStationsUseCase()
    val result = getStationsUseCase(restaurantId)
    withContext(api.provider.main) {
        getStationsResultLambda(restaurantId, listener, result)
    }
}
