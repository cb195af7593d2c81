/*
 * Turns a SetDeviceInfoDomain into a SetDeviceInfoData and sends it through the remote data source
 * in one suspend call. The caller supplies every device field, from installationId and deviceToken
 * through the permission and push flags. On the way back, a successful Result is unwrapped and
 * wrapped again, while any other outcome goes back untouched.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ISetDeviceInfoRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.SetDeviceInfoDomain
import com.tortevik.skip.data.api.SetDeviceInfoRemoteDataSource
import com.tortevik.skip.data.api.model.SetDeviceInfoData

class SetDeviceInfoRepository(private val remoteDataSource: SetDeviceInfoRemoteDataSource) : ISetDeviceInfoRepository {
    override suspend fun setDeviceInfo(deviceInfo: SetDeviceInfoDomain): Result<String> {
        // Maps the domain model to the wire model field by field, while secretWord is set here
        // instead of coming from the caller.
        val deviceInfoData = SetDeviceInfoData(
            secretWord = "YOUR_APP_KEY",
            customerId = deviceInfo.customerId,
            installationId = deviceInfo.installationId,
            deviceToken = deviceInfo.deviceToken,
            appVersion = deviceInfo.appVersion,
            deviceModel = deviceInfo.deviceModel,
            androidVersion = deviceInfo.androidVersion,
            androidApiLevel = deviceInfo.androidApiLevel,
            languageSetting = deviceInfo.languageSetting,
            locationPermission = deviceInfo.locationPermission,
            cameraPermission = deviceInfo.cameraPermission,
            pushAlert = deviceInfo.pushAlert,
            pushBadge = deviceInfo.pushBadge,
            pushVibrate = deviceInfo.pushVibrate
        )
        // Only Result.Success is rebuilt, carrying the same data string; every other Result is
        // returned as the very object the data source produced, so callers see its outcome as is.
        return when (val response = remoteDataSource.setDeviceInfoInfoCall(deviceInfoData)){
            is Result.Success -> {
                Result.Success(response.data)
            }
            else -> response
        }
    }
}
