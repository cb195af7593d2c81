/*
 * Passes a feedback submission with app and device details straight to the remote data source and
 * returns its result without mapping.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ISendFeedbackRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.SendFeedbackRemoteDataSource

class SendFeedbackRepository(private val remoteDataSource: SendFeedbackRemoteDataSource)
    : ISendFeedbackRepository {
    override suspend fun sendFeedback(
        customerId: String,
        feedback: String,
        text: String,
        appVersion: String,
        deviceModel: String,
        deviceVersion: String
    ): Result<String> {
        // The argument order must match sendFeedbackCall's parameters, because all six are Strings
        // and a swap would still compile.
        return remoteDataSource.sendFeedbackCall(
            customerId,
            feedback,
            text,
            appVersion,
            deviceModel,
            deviceVersion
        )
    }
}
