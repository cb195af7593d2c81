/*
 * Passes a new user's customer id and name to the injected repository and returns its Result of
 * String; callers invoke it as a suspending operator from a coroutine.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.ISendNewUserRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SendNewUserUseCase
import com.tortevik.skip.android.domain.exhaustive

class SendNewUserUseCaseImpl(
    private val repository: ISendNewUserRepository
) : SendNewUserUseCase() {

    override suspend operator fun invoke(
        customerId: String, customerName: String
    ): Result<String> {
        return repository.sendNewUser(customerId, customerName).exhaustive
    }
}
