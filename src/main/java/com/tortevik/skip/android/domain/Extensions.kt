package com.tortevik.skip.android.domain

import java.io.IOException

suspend fun <T:Any> safeApiCall(
    call: suspend () -> Result<T>,
    errorMessage: String
): Result<T> {
    // Any Exception from call becomes Result.Error: an IOException carrying errorMessage, original
    // as cause.
    return try {
        call()
    } catch (e: Exception) {
        Result.Error(IOException(errorMessage, e))
    }
}

// turns a when statement into an expression so the compiler checks it is exhaustive
val <T> T.exhaustive: T
    get() = this
