/*
 * Uploads a device's details for a customer and maps the reply to a Result. These include its
 * token, app and OS versions, language, permissions and push settings. The public call routes the
 * private request through safeApiCall, and the request unpacks a SetDeviceInfoData into the
 * service's separate form fields.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.SetDeviceInfoData
import com.tortevik.skip.data.error.MyExceptions

class SetDeviceInfoRemoteDataSource (private val service: SetDeviceInfoService){
    suspend fun setDeviceInfoInfoCall(deviceInfo: SetDeviceInfoData): Result<String>{
        return safeApiCall(
            call = {setDeviceInfo(deviceInfo)},
            errorMessage = "error"
        )
    }
    private suspend fun setDeviceInfo(deviceInfo: SetDeviceInfoData): Result<String>{
        // Arguments are positional and must stay in the service's parameter order. Every field is
        // a String, so a swap would still compile.
        val response = service.setDeviceInfo(deviceInfo.secretWord,
            deviceInfo.customerId,
            deviceInfo.installationId,
            deviceInfo.deviceToken,
            deviceInfo.appVersion,
            deviceInfo.deviceModel,
            deviceInfo.androidVersion,
            deviceInfo.androidApiLevel,
            deviceInfo.languageSetting,
            deviceInfo.locationPermission,
            deviceInfo.cameraPermission,
            deviceInfo.pushAlert,
            deviceInfo.pushBadge,
            deviceInfo.pushVibrate)
        return if (response.isSuccessful){
            response.body()?.let {
                Result.Success(it.string())
            } ?: Result.Success("")
        }else {
            Result.Error(MyExceptions())
        }
    }
}
