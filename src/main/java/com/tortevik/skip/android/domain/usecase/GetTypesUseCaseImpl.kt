/*
 * Gets the types for a language through the injected repository, forwarding the language and
 * returning the repository's Result unchanged.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.GetTypesUseCase
import com.tortevik.skip.android.domain.IGetTypesRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.GetTypesRepo

class GetTypesUseCaseImpl(
    private val repository: IGetTypesRepository
) : GetTypesUseCase() {
    override suspend operator fun invoke(language: String): Result<List<GetTypesRepo>> {
        val result = repository.getTypes(language)
        // Each branch returns the same result, so an Error is passed on to the caller rather than
        // handled here.
        return when (result) {
            is Result.Success -> result
            is Result.Error -> result
        }.exhaustive
    }
}
