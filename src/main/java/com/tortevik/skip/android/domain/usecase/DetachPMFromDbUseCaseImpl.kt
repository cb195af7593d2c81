/*
 * Runs the repository's detachPMFromDb call for a source id and returns its Result to the caller.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.DetachPMFromDbUseCase
import com.tortevik.skip.android.domain.IDetachPMFromDbRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive

internal class DetachPMFromDbUseCaseImpl(private val repository: IDetachPMFromDbRepository) : DetachPMFromDbUseCase() {
    /**
     * Success and Error both pass through as the same object, so any failure handling is left to
     * the caller.
     */
    override suspend operator fun invoke(sourceId: String): Result<String> = when (val result = repository.detachPMFromDb(sourceId)) {
        is Result.Success -> result
        is Result.Error -> result
    }.exhaustive
}
