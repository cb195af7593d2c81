/*
 * Callable use case with no arguments that yields a Result holding a MinAppVersionDomain.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.MinAppVersionDomain

abstract class CheckAppVersionUseCase {
    abstract suspend operator fun invoke(): Result<MinAppVersionDomain>
}
