/*
 * Fetches the options for a menu in a given language by delegating to the injected repository and
 * returning its Result without changing it.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.GetOptionsUseCase
import com.tortevik.skip.android.domain.IGetOptionsRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.GetOptionsDomain

class GetOptionsUseCaseImpl(
    private val repository: IGetOptionsRepository
) : GetOptionsUseCase() {
    override suspend operator fun invoke(
        menuId: String,
        language: String
    ): Result<List<GetOptionsDomain>> {
        // menuId and language go to the repository exactly as given; nothing here checks them for
        // empty values.
        val result = repository.getOptions(menuId, language)
        return when (result) {
            is Result.Success -> result
            is Result.Error -> result
        }.exhaustive
    }
}
