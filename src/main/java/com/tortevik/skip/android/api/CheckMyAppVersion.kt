/*
 * Runs the app-version check use case, then reports the outcome to the listener inside the context
 * api.provider.main as a success flag plus a MinAppInfo built from the returned minimum, latest
 * and URL fields.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.domain.CheckAppVersionUseCase
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.model.MinAppInfo
import kotlinx.coroutines.withContext

suspend fun checkMyAppVersion(api: SkipAPI, checkAppVersionUseCase: CheckAppVersionUseCase, listener: SkipAPI.ICheckAppVersionListener) {
    // The use case runs in the caller's coroutine context; only the listener callback is switched
    // to api.provider.main.
    val result = checkAppVersionUseCase.invoke()
    withContext(api.provider.main) {
        when (result) {
            is Result.Success -> {
               listener.checkAppVersionResult(true, MinAppInfo(result.data.appVersionMin, result.data.appUrl, result.data.appVersionLatest))
            }
            is Result.Error -> {
                val exception = result.ex
                println(exception)
                // On failure the exception is only printed, and the listener still receives a
                // MinAppInfo with all three strings empty, so callers must read the flag.
                listener.checkAppVersionResult(false, MinAppInfo("", "", ""))
            }
        }

    }
}
