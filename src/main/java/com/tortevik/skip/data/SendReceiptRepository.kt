/*
 * Sends a receipt QR code string to the remote data source and hands back its Result as is, with
 * no mapping in this layer.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ISendReceiptRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.SendReceiptRemoteDataSource

class SendReceiptRepository  (private val remoteDataSource: SendReceiptRemoteDataSource)
    : ISendReceiptRepository {
    override suspend fun sendReceipt(qrCode: String): Result<String> {
      return remoteDataSource.sendReceiptCall(qrCode)
    }
}
