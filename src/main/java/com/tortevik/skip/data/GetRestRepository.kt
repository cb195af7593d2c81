package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IGetRestRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.RestInfoRepo
import com.tortevik.skip.data.api.GetRestRemoteDataSource

class GetRestRepository(private val remoteDataSource: GetRestRemoteDataSource) : IGetRestRepository {

    /**
     * Maps every restaurant to a RestInfoRepo. The opening and closing fields go in pairs from
     * Monday to Sunday, with open before close.
     */
    override suspend fun getRestInfo(): Result<List<RestInfoRepo>> {
        val result = remoteDataSource.getRestInfoCall()
        if (result is Result.Success) {
            // Constructor arguments are positional, so their order must match RestInfoRepo
            // exactly. Two swapped fields of the same type would still compile.
            return Result.Success(
                result.data.map { restMenu ->
                    RestInfoRepo(
                        restMenu.id,
                        restMenu.name,
                        restMenu.companyName,
                        restMenu.orgNumber,
                        restMenu.address,
                        restMenu.zip,
                        restMenu.telephone,
                        restMenu.city,
                        restMenu.country,
                        restMenu.supportEmail,
                        restMenu.latitude,
                        restMenu.longitude,
                        restMenu.currency,
                        restMenu.openMon,
                        restMenu.closeMon,
                        restMenu.openTue,
                        restMenu.closeTue,
                        restMenu.openWed,
                        restMenu.closeWed,
                        restMenu.openThu,
                        restMenu.closeThu,
                        restMenu.openFri,
                        restMenu.closeFri,
                        restMenu.openSat,
                        restMenu.closeSat,
                        restMenu.openSun,
                        restMenu.closeSun,
                        restMenu.menuColor,
                        restMenu.visible,
                        restMenu.canServeSelf,
                        restMenu.canPreOrder,
                        restMenu.canTakeAway,
                        restMenu.canServeTable
                    )
                }
            )
        } else {
            // Errors are returned as the same object. The cast assumes no other Result subtype
            // reaches this branch.
            return result as Result.Error
        }
    }
}
