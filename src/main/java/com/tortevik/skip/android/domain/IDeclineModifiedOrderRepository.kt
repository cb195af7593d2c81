/*
 * Repository contract: suspend method taking a QR code, returning a string Result.
 */
package com.tortevik.skip.android.domain

interface IDeclineModifiedOrderRepository {
    suspend fun declineModifiedOrder(qrCode: String): Result<String>
}
