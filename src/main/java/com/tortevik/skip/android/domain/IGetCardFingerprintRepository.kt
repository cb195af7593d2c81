/*
 * Repository contract taking pmId, matching GetCardFingerprintUseCase's parameter and string
 * Result.
 */
package com.tortevik.skip.android.domain

interface IGetCardFingerprintRepository {
    suspend fun getCardFingerprint(pmId: String): Result<String>
}
