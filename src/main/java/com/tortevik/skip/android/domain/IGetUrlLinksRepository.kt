/*
 * Declares a parameterless suspending fetch of URL link records, wrapped in Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.UrlLinksDomain

interface IGetUrlLinksRepository  {
    suspend fun getUrlLinks(): Result<List<UrlLinksDomain>>
}
