/*
 * Callable use case taking a language and returning a Result list of GetTypesRepo.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.GetTypesRepo

abstract class GetTypesUseCase {
    abstract suspend operator fun invoke(language:String):Result<List<GetTypesRepo>>
}
