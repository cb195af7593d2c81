/*
 * Retrieves restaurant information from the injected repository; the use case takes no input and
 * adds no logic, returning whatever Result the repository gives.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.GetRestUseCase
import com.tortevik.skip.android.domain.IGetRestRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.RestInfoRepo

class GetRestUseCaseImpl(
    private val restInfoRepository: IGetRestRepository
) : GetRestUseCase() {
    override suspend operator fun invoke(): Result<List<RestInfoRepo>> {
        val result = restInfoRepository.getRestInfo()
        // Success and Error both pass through unchanged; no retry or mapping happens here.
        return when (result) {
            is Result.Success -> result
            is Result.Error -> result
        }.exhaustive
    }
}
