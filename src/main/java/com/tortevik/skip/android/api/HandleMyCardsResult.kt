/*
 * Turns the domain card list a use case returned into the app's own CustomCardModel list and
 * stores it where the screens read cards.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.CustomCardDomainModel
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.CustomCardModel

/**
 * Returns nothing, so a caller cannot tell whether the cards were refreshed. A successful empty
 * list clears myCards.
 */
fun handleMyCardsResult(result: Result<List<CustomCardDomainModel>>) {
    when (result) {
        is Result.Success -> {
            // Success replaces GlobalVars.myCards entirely; an error leaves the previous cards in
            // place.
            GlobalVars.myCards = result.data.map { model ->
                model.run {
                    // Arguments are positional, so their order must match the CustomCardModel
                    // constructor.
                    CustomCardModel(
                        brand,
                        last4String,
                        sourceFingerprint,
                        sourceId,
                        defaultSource, endMonth, endYear, active, type
                    )
                }
            } as MutableList<CustomCardModel>
        }
        is Result.Error -> {
            // The error is only printed to standard output and is not passed on.
            println("getMyCards ${result.ex}")
        }
    }
}
