/*
 * Declines a modified order for a scanned QR code through the injected repository and returns the
 * Result that the repository produces.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.DeclineModifiedOrderUseCase
import com.tortevik.skip.android.domain.IDeclineModifiedOrderRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive

internal class DeclineModifiedOrderUseCaseImpl(
    private val repository: IDeclineModifiedOrderRepository
) : DeclineModifiedOrderUseCase() {
    /**
     * Each branch yields the same result object, so Success and Error reach the caller untouched.
     */
    override suspend operator fun invoke(qrCode: String): Result<String> = when (val result = repository.declineModifiedOrder(qrCode)) {
        is Result.Success -> result
        is Result.Error -> result
    }.exhaustive
}
