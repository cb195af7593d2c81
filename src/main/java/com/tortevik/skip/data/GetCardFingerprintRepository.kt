/*
 * Implements the domain's card-fingerprint repository: it fetches the fingerprint for a
 * payment-method id remotely and re-wraps the result.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IGetCardFingerprintRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.data.api.GetCardFingerprintRemoteDataSource

class GetCardFingerprintRepository(
    private val remoteDataSource: GetCardFingerprintRemoteDataSource
) : IGetCardFingerprintRepository {

    override suspend fun getCardFingerprint(pmId: String): Result<String> {
        // A success is rebuilt with the same data; an error object is returned itself.
        return when(val result = remoteDataSource.getCardFingerprintCall(pmId)) {
            is Result.Success -> {
                Result.Success(result.data)
            }
            is Result.Error -> {
                result
            }
        }
    }

}
