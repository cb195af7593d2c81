/*
 * Loads subtypes for a given language from the remote data source and copies each item's dbName
 * and localizedType into a GetSubtypesRepo for the domain layer; errors pass through unchanged.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IGetSubtypesRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.GetSubtypesRepo
import com.tortevik.skip.data.api.GetSubtypesRemoteDataSource

class GetSubtypesRepository (
    private val remoteDataSource: GetSubtypesRemoteDataSource
): IGetSubtypesRepository{
    override suspend fun getSubtypes(language: String): Result<List<GetSubtypesRepo>> {
        return when(val subtypes = remoteDataSource.getSubtypesRepoCall(language)){
            is Result.Success -> Result.Success(
                subtypes.data.map{
                    // Named arguments make this mapping independent of the constructor's parameter
                    // order.
                    GetSubtypesRepo(
                        dbName = it.dbName,
                        localizedType = it.localizedType
                    )
                }
            )
            is Result.Error -> subtypes
        }
    }
}
