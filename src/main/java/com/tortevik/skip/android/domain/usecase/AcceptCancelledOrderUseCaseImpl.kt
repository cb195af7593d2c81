/*
 * Accepts a cancelled order through the repository for a given QR code and hands back the
 * repository's Result unchanged.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.AcceptCancelledOrderUseCase
import com.tortevik.skip.android.domain.IAcceptCancelledOrderRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive

public class AcceptCancelledOrderUseCaseImpl(
    private val repository: IAcceptCancelledOrderRepository
) : AcceptCancelledOrderUseCase() {
    /**
     * Both branches return the same object, so any failure from the repository reaches the caller
     * as an Error, not as an exception raised here.
     */
    override suspend operator fun invoke(qrCode: String): Result<String> =
        when (val result = repository.acceptCancelledOrder(qrCode = qrCode)) {
            is Result.Success -> result
            is Result.Error -> result
        }.exhaustive
}
