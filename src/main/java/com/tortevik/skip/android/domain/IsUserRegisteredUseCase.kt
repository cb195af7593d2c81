/*
 * Use case contract invoked with an email, yielding customer info wrapped in Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.CustomerInfoDomain

abstract class IsUserRegisteredUseCase {
    abstract suspend operator fun invoke(email: String): Result<CustomerInfoDomain>
}
