/*
 * Repository contract whose suspend method takes a QR code and returns a string Result.
 */
package com.tortevik.skip.android.domain

interface IAcceptCancelledOrderRepository {
    suspend fun acceptCancelledOrder( qrCode: String): Result<String>
}
