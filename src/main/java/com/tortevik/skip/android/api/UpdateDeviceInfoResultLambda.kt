/*
 * Handles the device info update result by ignoring success and printing the exception on failure.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.domain.Result

internal fun updateDeviceInfoResultLambda(result: Result<String>) {
    when (result) {
        is Result.Success -> {
        }

        is Result.Error -> {
            println("updateDeviceInfo error: ${result.ex}")
        }
    }
}
