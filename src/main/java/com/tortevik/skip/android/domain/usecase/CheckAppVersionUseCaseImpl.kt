/*
 * Asks the repository for the app's minimum-version data and returns it as a Result holding a
 * MinAppVersionDomain.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.CheckAppVersionUseCase
import com.tortevik.skip.android.domain.ICheckAppVersionRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.MinAppVersionDomain

public class CheckAppVersionUseCaseImpl (
    private val repository: ICheckAppVersionRepository
) : CheckAppVersionUseCase() {
    /**
     * Takes no input. Nothing here compares versions; any comparison with the running app happens
     * wherever the returned Result is used.
     */
    override suspend operator fun invoke(): Result<MinAppVersionDomain> =
        when (val result = repository.checkAppVersion()) {
            is Result.Success -> result
            is Result.Error -> result
        }.exhaustive
}
