/*
 * Runs the card-upload request and turns its HTTP outcome into a Result. The public call hands the
 * private request, together with the message "error", to safeApiCall. The private method maps the
 * response to Success or Error.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.CustomCardData
import com.tortevik.skip.data.error.MyExceptions

class UploadCardRemoteDataSource(private val service: UploadCardService) {

    suspend fun uploadCardCall(customerId: String, cardInfo: CustomCardData): Result<String> {
        return safeApiCall(
            { uploadCard(customerId, cardInfo) },
            "error"
        )
    }

    private suspend fun uploadCard(customerId: String, cardInfo: CustomCardData): Result<String> {
        // The arguments are positional and must follow UploadCardService's parameter order: for
        // example, endMonth fills endM and endYear fills endY.
        val response = service.uploadCard(
            "YOUR_SECRET_WORD",
            customerId,
            cardInfo.sourceId,
            cardInfo.sourceFingerprint,
            cardInfo.last4String,
            cardInfo.endMonth,
            cardInfo.endYear,
            cardInfo.brand,
            cardInfo.defaultSource,
            cardInfo.active,
            cardInfo.type
        )
        // A 2xx response with no body still counts as Success, with a fixed message in place of
        // the body text. Any other status becomes an Error that carries nothing from the response.
        return if (response.isSuccessful) {
            val body = response.body()
            if (body != null ) {
                Result.Success(body.string())
            } else {
                Result.Success("fingerprint returned null")
            }
        } else {
            Result.Error(MyExceptions())
        }
    }
}
