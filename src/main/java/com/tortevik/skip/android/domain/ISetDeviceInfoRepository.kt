/*
 * Declares a suspending call that sends a device info model, returning a string Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.SetDeviceInfoDomain

interface ISetDeviceInfoRepository  {
    suspend fun setDeviceInfo(deviceInfo: SetDeviceInfoDomain): Result<String>
}
