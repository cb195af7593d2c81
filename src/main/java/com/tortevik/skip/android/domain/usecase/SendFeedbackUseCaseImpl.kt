/*
 * Forwards a customer's feedback, with app and device details, to the injected repository and
 * returns its Result of String from a suspending invoke operator.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.ISendFeedbackRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SendFeedbackUseCase
import com.tortevik.skip.android.domain.exhaustive

class SendFeedbackUseCaseImpl(
    private val repository: ISendFeedbackRepository
) : SendFeedbackUseCase() {

    override suspend operator fun invoke(
        customerId: String,
        feedback: String,
        text: String,
        appVersion: String,
        deviceModel: String,
        deviceVersion: String
    ): Result<String> {
        // All six Strings go by position, so this order must match sendFeedback's parameter order
        // exactly or values land in the wrong fields.
        return repository.sendFeedback(
            customerId,
            feedback,
            text,
            appVersion,
            deviceModel,
            deviceVersion,
        ).exhaustive
    }
}
