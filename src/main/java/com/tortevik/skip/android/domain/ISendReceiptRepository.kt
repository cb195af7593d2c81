/*
 * Declares a suspending call that sends a receipt identified by a QR code string.
 */
package com.tortevik.skip.android.domain

interface ISendReceiptRepository {
    suspend fun sendReceipt(qrCode: String): Result<String>
}
