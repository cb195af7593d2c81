/*
 * Runs the repository's detachPM call for a given source id and returns whatever Result it
 * produces.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.DetachPMUseCase
import com.tortevik.skip.android.domain.IDetachPMRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive

internal class DetachPMUseCaseImpl(private val repository: IDetachPMRepository) : DetachPMUseCase() {
    /**
     * No branch transforms the value, so the repository's result object is returned directly.
     */
    override suspend operator fun invoke(sourceId: String): Result<String> = when (val result = repository.detachPM(sourceId)) {
        is Result.Success -> result
        is Result.Error -> result
    }.exhaustive
}
