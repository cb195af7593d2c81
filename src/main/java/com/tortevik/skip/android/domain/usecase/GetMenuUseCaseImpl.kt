/*
 * Fetches the menu for a restaurant in a given language from the repository and returns a Result
 * holding GetMenuRepo items.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.GetMenuUseCase
import com.tortevik.skip.android.domain.IGetMenuRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.GetMenuRepo

internal class GetMenuUseCaseImpl(private val repository: IGetMenuRepository) : GetMenuUseCase() {
    /**
     * Both arguments go to the repository in the same order, and Success and Error results are
     * returned without change.
     */
    override suspend operator fun invoke(restaurant: String, language: String): Result<List<GetMenuRepo>> = when (val result = repository.getMenu(restaurant, language)) {
        is Result.Success -> result
        is Result.Error -> result
    }.exhaustive
}
