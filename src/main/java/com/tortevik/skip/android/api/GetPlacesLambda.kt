/*
 * Waits for the rest use case, then switches to api.provider.main and runs a PlacesUpdate with the
 * listener and result.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.domain.GetRestUseCase
import kotlinx.coroutines.withContext

internal suspend fun getPlacesLambda(
    api: SkipAPI,
    getRestUseCase: GetRestUseCase,
    listener: SkipAPI.IGetPlacesListener,
) {
    val result = getRestUseCase()
    withContext(api.provider.main) {
        PlacesUpdate(listener, result).run()
    }
}
