/*
 * Looks up an email's registration through the injected repository and returns its Result of
 * CustomerInfoDomain rather than a bare flag, so callers can also get customer details back.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.IIsUserRegisteredRepository
import com.tortevik.skip.android.domain.IsUserRegisteredUseCase
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.CustomerInfoDomain

class IsUserRegisteredUseCaseImpl(
    private val repository: IIsUserRegisteredRepository
) : IsUserRegisteredUseCase() {

    override suspend operator fun invoke(email: String): Result<CustomerInfoDomain> {
        return repository.isUserRegistered(email).exhaustive
    }
}
