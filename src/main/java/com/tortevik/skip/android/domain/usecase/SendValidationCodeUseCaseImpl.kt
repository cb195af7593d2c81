/*
 * Implements SendValidationCodeUseCase by passing each call to the injected
 * ISendValidationCodeRepository and handing back its Result<String> through the exhaustive
 * extension.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.ISendValidationCodeRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SendValidationCodeUseCase
import com.tortevik.skip.android.domain.exhaustive

internal class SendValidationCodeUseCaseImpl(private val repository: ISendValidationCodeRepository): SendValidationCodeUseCase() {

    /**
     * Named arguments stop customerEmail and fourDigitNum, both Strings, from being swapped if
     * sendCode ever reorders its parameters.
     */
    override suspend fun invoke(customerEmail: String, fourDigitNum: String): Result<String> = repository.sendCode(
        customerEmail = customerEmail,
        fourDigitNum = fourDigitNum
    ).exhaustive

}
