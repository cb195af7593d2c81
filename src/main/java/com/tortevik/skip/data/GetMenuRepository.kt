/*
 * Fetches one restaurant's menu in a chosen language from the remote data source and converts each
 * item into GetMenuRepo for the domain layer; failures are passed back unchanged.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IGetMenuRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.GetMenuRepo
import com.tortevik.skip.data.api.GetMenuRemoteDataSource

class GetMenuRepository(private val remoteDataSource: GetMenuRemoteDataSource) :
    IGetMenuRepository {

    override suspend fun getMenu(restaurantId: String, language: String): Result<List<GetMenuRepo>> {
        val result = remoteDataSource.getMenuRepoCall(restaurantId, language)
        if (result is Result.Success) {
            // Thirteen fields are copied positionally into each GetMenuRepo, so their order must
            // match its constructor; an empty menu gives an empty Success list.
            return Result.Success(
                result.data.map { menuRepo ->
                    GetMenuRepo(
                        menuRepo.id,
                        menuRepo.name,
                        menuRepo.type,
                        menuRepo.subtype,
                        menuRepo.price,
                        menuRepo.priceexvat,
                        menuRepo.vat,
                        menuRepo.station,
                        menuRepo.availability,
                        menuRepo.localizedDescription,
                        menuRepo.canPreOrder,
                        menuRepo.canTakeAway,
                        menuRepo.hasOption
                    )
                }
            )
        } else {
            // A non-success result is returned as the same Result.Error, not wrapped again.
            return result as Result.Error
        }
    }
}
