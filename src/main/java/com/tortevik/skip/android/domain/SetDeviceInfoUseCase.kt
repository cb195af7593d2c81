/*
 * Use case contract invoked with a device info model, returning a string Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.SetDeviceInfoDomain

abstract class SetDeviceInfoUseCase  {
    abstract suspend operator fun invoke(deviceInfo: SetDeviceInfoDomain): Result<String>
}
