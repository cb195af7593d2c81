/*
 * Gets the subtypes for a language from the injected repository and returns the repository's
 * Result as is, whether Success or Error.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.GetSubtypesUseCase
import com.tortevik.skip.android.domain.IGetSubtypesRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.GetSubtypesRepo

class GetSubtypesUseCaseImpl(
    private val repository: IGetSubtypesRepository
) : GetSubtypesUseCase() {
    override suspend operator fun invoke(language: String): Result<List<GetSubtypesRepo>> {
        // The language string is forwarded exactly as received, with no default or validation
        // applied.
        val result = repository.getSubtypes(language)
        return when (result) {
            is Result.Success -> result
            is Result.Error -> result
        }.exhaustive
    }
}
