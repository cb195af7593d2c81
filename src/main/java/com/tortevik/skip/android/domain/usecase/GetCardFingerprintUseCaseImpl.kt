/*
 * Fetches a card fingerprint string for a pmId from the injected repository and returns the
 * repository's Result.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.GetCardFingerprintUseCase
import com.tortevik.skip.android.domain.IGetCardFingerprintRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive

internal class GetCardFingerprintUseCaseImpl(private val repository: IGetCardFingerprintRepository) : GetCardFingerprintUseCase() {
    /**
     * Both branches return the repository's result unchanged, so an Error from the lookup reaches
     * the caller as it is.
     */
    override suspend operator fun invoke(pmId: String): Result<String> = when (val result = repository.getCardFingerprint(pmId)) {
        is Result.Success -> result
        is Result.Error -> result
    }.exhaustive
}
