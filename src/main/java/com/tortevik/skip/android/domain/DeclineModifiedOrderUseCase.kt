/*
 * Suspend use case called with a QR code, producing a string Result.
 */
package com.tortevik.skip.android.domain

abstract class DeclineModifiedOrderUseCase {
    abstract suspend operator fun invoke(qrCode: String): Result<String>
}
