/*
 * Use case contract invoked to submit feedback and text with app and device version details.
 */
package com.tortevik.skip.android.domain

abstract class SendFeedbackUseCase {
    abstract suspend operator fun invoke(customerId: String, feedback: String, text: String, appVersion: String,
            deviceModel: String, deviceVersion: String): Result<String>
}
