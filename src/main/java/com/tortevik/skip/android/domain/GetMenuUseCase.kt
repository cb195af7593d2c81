/*
 * Suspend use case taking restaurant and language, returning a Result list of GetMenuRepo.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.GetMenuRepo

abstract class GetMenuUseCase {
    abstract suspend operator fun invoke(
        restaurant: String, language: String
    ):Result<List<GetMenuRepo>>
}
