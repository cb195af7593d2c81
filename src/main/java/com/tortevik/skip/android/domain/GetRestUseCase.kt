/*
 * Argument-free suspend use case that returns a Result list of RestInfoRepo.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.RestInfoRepo

abstract class GetRestUseCase {
    abstract suspend operator fun invoke():Result<List<RestInfoRepo>>
}
