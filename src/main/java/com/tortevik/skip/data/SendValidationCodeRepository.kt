/*
 * Sends a customer's email and a verification code to the remote data source, reporting only
 * success or the original error.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ISendValidationCodeRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.SendValidationCodeRemoteDataSource

class SendValidationCodeRepository (private val remoteDataSource: SendValidationCodeRemoteDataSource)
    : ISendValidationCodeRepository {
    /**
     * fourDigitNum is passed on as given; no length or digit check happens here.
     */
    override suspend fun sendCode(customerEmail: String, fourDigitNum: String): Result<String> {
       val apiResult = remoteDataSource.sendValidationCodeCall(customerEmail, fourDigitNum)
        if (apiResult is Result.Success) { return Result.Success("Successful setLastRest") }
        return apiResult
    }
}
