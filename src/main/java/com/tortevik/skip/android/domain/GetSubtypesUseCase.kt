/*
 * Suspend use case keyed by language, returning a Result list of GetSubtypesRepo.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.GetSubtypesRepo

abstract class GetSubtypesUseCase {
    abstract suspend operator fun invoke(language:String):Result<List<GetSubtypesRepo>>
}
