/*
 * Deletes a customer's profile by id through the injected repository and returns the repository's
 * Result.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.DeleteProfileUseCase
import com.tortevik.skip.android.domain.IDeleteProfileRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive

internal class DeleteProfileUseCaseImpl(private val repository: IDeleteProfileRepository) : DeleteProfileUseCase() {
    /**
     * Both the Success and Error branches return the repository's result as it is, with no mapping
     * or retry.
     */
    override suspend operator fun invoke(customerId: String): Result<String> = when (val result = repository.deleteProfile(customerId)) {
        is Result.Success -> result
        is Result.Error -> result
    }.exhaustive
}
