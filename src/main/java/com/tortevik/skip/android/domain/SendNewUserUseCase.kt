package com.tortevik.skip.android.domain

/**
 * Both arguments are non-null here, while the repository also accepts null.
 */
abstract class SendNewUserUseCase {
    abstract suspend operator fun invoke(customerId: String, customerName: String): Result<String>
}
