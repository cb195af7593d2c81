/*
 * Fetches the list of URL links from the injected repository; it takes no arguments and returns
 * the repository's Result without mapping it.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.GetUrlLinksUseCase
import com.tortevik.skip.android.domain.IGetUrlLinksRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.UrlLinksDomain

class GetUrlLinksUseCaseImpl(
    private val repository: IGetUrlLinksRepository
) : GetUrlLinksUseCase() {
    override suspend operator fun invoke(): Result<List<UrlLinksDomain>> {
        val result = repository.getUrlLinks()
        // Both Success and Error come back unchanged, so any handling of an Error belongs to the
        // caller.
        return when (result) {
            is Result.Success -> result
            is Result.Error -> result
        }.exhaustive
    }
}
