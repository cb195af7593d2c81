/*
 * Checks whether a restaurant is open by delegating to the injected repository; the suspending
 * invoke operator lets callers write useCase(restaurantId) from a coroutine.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.IIsPlaceOpenRepository
import com.tortevik.skip.android.domain.IsPlaceOpenUseCase
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive

class IsPlaceOpenUseCaseImpl(
    private val repository: IIsPlaceOpenRepository
) : IsPlaceOpenUseCase() {

    override suspend operator fun invoke(restaurantId: String): Result<Boolean> {
        return repository.isPlaceOpen(restaurantId).exhaustive
    }
}
