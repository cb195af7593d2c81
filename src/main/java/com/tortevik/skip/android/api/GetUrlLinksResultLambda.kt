/*
 * Replaces GlobalVars.myUrlLinks with description and URL pairs from a successful result; on error
 * it only prints the exception and keeps the previous links.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.UrlLinksDomain
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.UrlLinksModel

internal fun getUrlLinksResultLambda(result: Result<List<UrlLinksDomain>>) {
    when (result) {
        is Result.Success -> {
            GlobalVars.myUrlLinks =
                result.data.map { UrlLinksModel(it.linkDescription, it.linkUrl) }
        }

        is Result.Error -> {
            println("getUrlLinks: ${result.ex}")
        }
    }
}
