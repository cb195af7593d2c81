/*
 * Gets the list of link descriptions and URLs from the remote data source, taking no arguments,
 * and maps each one into a UrlLinksDomain; an error is returned without change.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IGetUrlLinksRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.UrlLinksDomain
import com.tortevik.skip.data.api.GetUrlLinksRemoteDataSource

class GetUrlLinksRepository(
        private val remoteDataSource: GetUrlLinksRemoteDataSource,
): IGetUrlLinksRepository {
    override suspend fun getUrlLinks(): Result<List<UrlLinksDomain>> {
        return when(val urlLinks = remoteDataSource.getUrlLinksCall()){
            is Result.Success ->Result.Success(
                urlLinks.data.map{
                    // Only the description and URL are carried over, and map keeps the order of
                    // the source list.
                    UrlLinksDomain(
                        linkDescription = it.linkDescription,
                        linkUrl = it.linkUrl
                    )
                }
            )
            is Result.Error -> urlLinks
        }
    }

}
