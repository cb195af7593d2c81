/*
 * Loads types for a language from the remote data source and maps each item to a GetTypesRepo,
 * copying dbName, vatType, canComment and localizedType one for one; an error result is returned
 * as it came.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IGetTypesRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.GetTypesRepo
import com.tortevik.skip.data.api.GetTypesRemoteDataSource

class GetTypesRepository (
        private val remoteDataSource: GetTypesRemoteDataSource
): IGetTypesRepository{

    override suspend fun getTypes(language: String): Result<List<GetTypesRepo>> {
        return when(val types = remoteDataSource.getTypesRepoCall(language)){
            is Result.Success -> Result.Success(
                types.data.map{
                    // This builds one GetTypesRepo per source item, so an empty success gives an
                    // empty list rather than an error.
                    GetTypesRepo(
                        dbName = it.dbName,
                        vatType = it.vatType,
                        canComment = it.canComment,
                        localizedType = it.localizedType
                    )
                }
            )
            is Result.Error -> types
        }
    }
}
