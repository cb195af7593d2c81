/*
 * Repository contract taking a QR code, newPrice, newPriceExVat and newCount, returning a string
 * Result.
 */
package com.tortevik.skip.android.domain

interface IAcceptModifiedOrderRepository {
    suspend fun acceptModifiedOrder(
        qrCode: String, newPrice: Int, newPriceExVat: Int, newCount: Int
    ): Result<String>
}
