package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.error.MyExceptions

class AcceptModifiedOrderRemoteDataSource(private val service: AcceptModifiedOrderService) {

    suspend fun acceptModifiedOrderCall(qrCode: String, newPrice: Int, newPriceExVat: Int, newCount: Int) =
        safeApiCall(
            call = { acceptModifiedOrder(qrCode, newPrice, newPriceExVat, newCount) },
            errorMessage = "error")

    private suspend fun acceptModifiedOrder(qrCode: String, newPrice: Int, newPriceExVat: Int, newCount: Int): Result<String> {
        val response = service.acceptModifiedOrder("YOUR_SECRET_WORD", qrCode, newPrice, newPriceExVat, newCount)
        // A non-2xx status gives Result.Error wrapping MyExceptions. A 2xx reply with a null body
        // still counts as success, with a fixed note as its value, so callers see no error for it.
        return if (response.isSuccessful) {
            val body = response.body()
            if (body != null) Result.Success(body)
            else Result.Success("accpetModifiedOrder returns null")
        } else {
            Result.Error(MyExceptions())
        }
    }
}
