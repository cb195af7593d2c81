/*
 * Suspend use case invoked with a menu id and language that returns a Result list of
 * GetOptionsDomain.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.GetOptionsDomain

abstract class GetOptionsUseCase {
    abstract suspend operator fun invoke(
        menuId: String, language: String
    ):Result<List<GetOptionsDomain>>
}
