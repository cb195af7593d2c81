/*
 * Use case contract invoked to send a receipt identified by a QR code string.
 */
package com.tortevik.skip.android.domain

abstract class SendReceiptUseCase  {
    abstract suspend operator fun invoke(qrCode: String): Result<String>
}
