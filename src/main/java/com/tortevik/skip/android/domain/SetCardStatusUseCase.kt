/*
 * Use case contract invoked with a card status model, returning a string Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.CardStatusDomain

abstract class SetCardStatusUseCase  {
    abstract suspend operator fun invoke(cardStatus: CardStatusDomain): Result<String>
}
