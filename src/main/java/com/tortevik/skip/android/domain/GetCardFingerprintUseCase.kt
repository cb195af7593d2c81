/*
 * Suspend use case taking pmId and returning a string Result.
 */
package com.tortevik.skip.android.domain

abstract class GetCardFingerprintUseCase {
    abstract suspend operator fun invoke(pmId: String): Result<String>
}
