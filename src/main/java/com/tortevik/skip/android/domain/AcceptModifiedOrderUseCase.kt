/*
 * Callable use case sending a QR code with newPrice, newPriceExVat and newCount; yields a string
 * Result.
 */
package com.tortevik.skip.android.domain

abstract class AcceptModifiedOrderUseCase {
    abstract suspend operator fun invoke(
        qrCode: String, newPrice: Int, newPriceExVat: Int, newCount: Int
    ): Result<String>
}
