/*
 * Fetches the option groups for one menu item in a given language and converts them, with each
 * group's options, into domain models. The remote result is checked once: success is mapped two
 * levels deep, and anything else comes back as the same error.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IGetOptionsRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.GetOptionsDomain
import com.tortevik.skip.android.domain.model.MenuOptionsDomain
import com.tortevik.skip.data.api.GetOptionsRemoteDataSource

class GetOptionsRepository(private val remoteDataSource: GetOptionsRemoteDataSource) :
    IGetOptionsRepository {

    override suspend fun getOptions(menuId: String, language: String): Result<List<GetOptionsDomain>> {
        val result = remoteDataSource.getOptionsCall(menuId, language)
        if (result is Result.Success) {
            // Each group becomes a GetOptionsDomain whose options list is mapped entry by entry
            // into MenuOptionsDomain, so a group with no options keeps an empty list instead of
            // being dropped.
            return Result.Success(
                result.data.map { optionGroup ->
                    GetOptionsDomain(
                        optionGroup.dbName,
                        optionGroup.localized,
                        optionGroup.mandatory,
                        optionGroup.canChooseSeveral,
                        optionGroup.options.map { menuOptions ->
                            MenuOptionsDomain(
                                menuOptions.menuId,
                                menuOptions.name,
                                menuOptions.price,
                                menuOptions.priceexvat,
                                menuOptions.availability
                            )
                        }
                    )
                }

            )
        } else {
            return result as Result.Error
        }
    }
}
