/*
 * Sends a modified order's QR code, new prices and new count to the repository and returns its
 * Result without change.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.AcceptModifiedOrderUseCase
import com.tortevik.skip.android.domain.IAcceptModifiedOrderRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive

public class AcceptModifiedOrderUseCaseImpl(
    private val repository: IAcceptModifiedOrderRepository
) : AcceptModifiedOrderUseCase() {
    /**
     * All four values are passed by name and unchecked, so any price or count, including zero or a
     * negative number, goes to the repository as given. Success and Error both come back
     * unchanged.
     */
    override suspend operator fun invoke(
        qrCode: String,
        newPrice: Int,
        newPriceExVat: Int,
        newCount: Int
    ): Result<String> =
        when (val result = repository.acceptModifiedOrder(
            qrCode = qrCode,
            newPrice = newPrice,
            newPriceExVat = newPriceExVat,
            newCount = newCount
        )) {
            is Result.Success -> result
            is Result.Error -> result
        }.exhaustive
}
