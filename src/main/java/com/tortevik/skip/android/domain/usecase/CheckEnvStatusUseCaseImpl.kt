/*
 * Asks the repository for an environment status string and returns its Result without change.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.CheckEnvStatusUseCase
import com.tortevik.skip.android.domain.ICheckEnvStatusRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive

public class CheckEnvStatusUseCaseImpl(
    private val repository: ICheckEnvStatusRepository
) : CheckEnvStatusUseCase() {
    /**
     * Takes no input. Both Success and Error come back unchanged, so a failed check reaches the
     * caller as an Error.
     */
    override suspend operator fun invoke(): Result<String> =
        when (val result = repository.checkEnvStatus()) {
            is Result.Success -> result
            is Result.Error -> result
        }.exhaustive
}
