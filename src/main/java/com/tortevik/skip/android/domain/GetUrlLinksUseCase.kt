/*
 * Suspend use case with no inputs yielding a Result list of UrlLinksDomain.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.UrlLinksDomain

abstract class GetUrlLinksUseCase {
    abstract suspend operator fun invoke():Result<List<UrlLinksDomain>>
}
