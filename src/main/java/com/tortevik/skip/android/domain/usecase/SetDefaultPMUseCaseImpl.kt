/*
 * Implements SetDefaultPMUseCase by forwarding customerId and pmId to
 * ISetDefaultPMRepository.setDefaultPM and returning its Result<String> through exhaustive, with
 * no checks of its own.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.ISetDefaultPMRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SetDefaultPMUseCase
import com.tortevik.skip.android.domain.exhaustive

internal class SetDefaultPMUseCaseImpl(private val repository: ISetDefaultPMRepository): SetDefaultPMUseCase() {

    /**
     * Empty or blank ids are passed on unchanged.
     */
    override suspend fun invoke(customerId: String, pmId: String): Result<String> = repository.setDefaultPM(
        customerId = customerId,
        pmId = pmId
    ).exhaustive

}
