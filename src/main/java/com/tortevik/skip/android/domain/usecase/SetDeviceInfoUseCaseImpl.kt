/*
 * Implements SetDeviceInfoUseCase: the SetDeviceInfoDomain object is handed as it is to
 * ISetDeviceInfoRepository.setDeviceInfo, and that suspend call's Result<String> comes back
 * through exhaustive.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.ISetDeviceInfoRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SetDeviceInfoUseCase
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.SetDeviceInfoDomain

internal class SetDeviceInfoUseCaseImpl(private val repository: ISetDeviceInfoRepository): SetDeviceInfoUseCase() {

    /**
     * The caller builds the whole SetDeviceInfoDomain, and this layer neither fills in nor checks
     * any of its fields.
     */
    override suspend fun invoke(deviceInfo: SetDeviceInfoDomain): Result<String> = repository.setDeviceInfo(
        deviceInfo = deviceInfo
    ).exhaustive

}
