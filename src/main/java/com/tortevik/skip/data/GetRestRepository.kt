/*
 * Loads the list of restaurants from the remote data source and converts each entry into
 * RestInfoRepo. This gives the domain layer contact details, location, opening hours and service
 * flags for every restaurant. getRestInfo takes no arguments, so it always asks for the full list,
 * and failures come back untouched.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IGetRestRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.RestInfoRepo
import com.tortevik.skip.data.api.GetRestRemoteDataSource

class GetRestRepository(private val remoteDataSource: GetRestRemoteDataSource) : IGetRestRepository {

    override suspend fun getRestInfo(): Result<List<RestInfoRepo>> {
        val result = remoteDataSource.getRestInfoCall()
        if (result is Result.Success) {
            // Thirty-three fields are passed positionally: identity and contact details, then
            // coordinates and currency, then an open and a close value for each day from Monday to
            // Sunday, then menuColor, visible and four service flags. A swapped pair such as
            // openTue and closeTue would compile if their types agree yet shift hours silently, so
            // this order must follow the RestInfoRepo constructor.
            return Result.Success(
                result.data.map { restInfo ->
                    RestInfoRepo(
                        restInfo.id,
                        restInfo.name,
                        restInfo.companyName,
                        restInfo.orgNumber,
                        restInfo.address,
                        restInfo.zip,
                        restInfo.telephone,
                        restInfo.city,
                        restInfo.country,
                        restInfo.supportEmail,
                        restInfo.latitude,
                        restInfo.longitude,
                        restInfo.currency,
                        restInfo.openMon,
                        restInfo.closeMon,
                        restInfo.openTue,
                        restInfo.closeTue,
                        restInfo.openWed,
                        restInfo.closeWed,
                        restInfo.openThu,
                        restInfo.closeThu,
                        restInfo.openFri,
                        restInfo.closeFri,
                        restInfo.openSat,
                        restInfo.closeSat,
                        restInfo.openSun,
                        restInfo.closeSun,
                        restInfo.menuColor,
                        restInfo.visible,
                        restInfo.canServeSelf,
                        restInfo.canPreOrder,
                        restInfo.canTakeAway,
                        restInfo.canServeTable
                    )
                }
            )
        } else {
            // An error result is returned as it is.
            return result as Result.Error
        }
    }
}
