/*
 * Passes a QR code to the injected repository's sendReceipt and returns its Result of String,
 * without checking the code in this suspending operator.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.ISendReceiptRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SendReceiptUseCase
import com.tortevik.skip.android.domain.exhaustive

class SendReceiptUseCaseImpl(
    private val repository: ISendReceiptRepository
) : SendReceiptUseCase() {

    override suspend operator fun invoke(qrCode: String): Result<String> {
        return repository.sendReceipt(qrCode).exhaustive
    }
}
