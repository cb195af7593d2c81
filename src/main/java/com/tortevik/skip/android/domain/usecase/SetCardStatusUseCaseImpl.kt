/*
 * Implements SetCardStatusUseCase as a thin suspend wrapper: the CardStatusDomain value goes
 * straight to ISetCardStatusRepository.setCardStatus, and that call's Result<String> is returned
 * through exhaustive.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.ISetCardStatusRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SetCardStatusUseCase
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.CardStatusDomain

internal class SetCardStatusUseCaseImpl(private val repository: ISetCardStatusRepository): SetCardStatusUseCase() {

    /**
     * The use case adds no checks or try blocks of its own, so whatever the repository returns or
     * throws reaches the caller as it is.
     */
    override suspend fun invoke(cardStatus: CardStatusDomain): Result<String> = repository.setCardStatus(
        cardStatus
    ).exhaustive

}
