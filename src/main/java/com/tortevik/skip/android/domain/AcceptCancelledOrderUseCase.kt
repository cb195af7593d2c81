/*
 * Abstract suspend use case, invoked like a function, taking a QR code and returning a string
 * Result.
 */
package com.tortevik.skip.android.domain

abstract class AcceptCancelledOrderUseCase {
    abstract suspend operator fun invoke(qrCode: String): Result<String>
}
