/*
 * Hands a customer id and Stp error message to the injected repository for logging and returns its
 * Result of String; nothing here checks the strings, so empty values pass through.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.ILogStpErrorRepository
import com.tortevik.skip.android.domain.LogStpErrorUseCase
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive

class LogStpErrorUseCaseImpl(
    private val repository: ILogStpErrorRepository
) : LogStpErrorUseCase() {

    override suspend operator fun invoke(
        customerId: String,
        errorMsg: String,
    ): Result<String> {
        return repository.logStpError(
            customerId,
            errorMsg,
        ).exhaustive
    }
}
