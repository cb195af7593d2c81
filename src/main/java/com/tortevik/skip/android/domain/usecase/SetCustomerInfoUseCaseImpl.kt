/*
 * Implements SetCustomerInfoUseCase by passing the customer id, email and display name to
 * ISetCustomerInfoRepository.setCustomerInfo and returning that call's Result<String> through
 * exhaustive.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.ISetCustomerInfoRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SetCustomerInfoUseCase
import com.tortevik.skip.android.domain.exhaustive

internal class SetCustomerInfoUseCaseImpl(private val repository: ISetCustomerInfoRepository): SetCustomerInfoUseCase() {

    /**
     * All three parameters are Strings, so only the named arguments below keep each value matched
     * to the right repository parameter.
     */
    override suspend fun invoke(
        customerId: String,
        email: String,
        displayName: String
    ): Result<String> = repository.setCustomerInfo(
        customerId = customerId,
        email = email,
        displayName = displayName
    ).exhaustive

}
