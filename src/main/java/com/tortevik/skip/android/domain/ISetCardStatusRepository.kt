/*
 * Declares a suspending call that sets a card status, returning a string Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.CardStatusDomain

interface ISetCardStatusRepository  {
    suspend fun setCardStatus(cardStatus: CardStatusDomain): Result<String>
}
