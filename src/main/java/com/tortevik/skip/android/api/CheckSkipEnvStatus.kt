/*
 * Runs the environment-status use case in the caller's context, then in api.provider.main passes
 * the listener true with the returned data, or false after printing the error.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.domain.CheckEnvStatusUseCase
import com.tortevik.skip.android.domain.Result
import kotlinx.coroutines.withContext

suspend fun checkSkipEnvStatus(api: SkipAPI, checkEnvStatusUseCase: CheckEnvStatusUseCase, listener: SkipAPI.ICheckEnvStatusListener) {

    val result = checkEnvStatusUseCase.invoke()
    withContext(api.provider.main) {
        when (result) {
            is Result.Success -> {
                listener.checkEnvStatusResult(true, result.data)
            }
            is Result.Error -> {
                println("checkSkipEnvStatus failed: ${result.ex}")
                // An empty string is sent on failure, so the flag, not the string, tells the cases
                // apart.
                listener.checkEnvStatusResult(false, "")
            }
        }
    }
}
