/*
 * Loads the logged-in user's cards, rebuilds GlobalVars.myCards from them, works out an expiry
 * status for each card and sends the statuses back, then gives the view one list item per card. It
 * also sets a default card and deletes a profile. Each action runs its use case on provider.io and
 * switches to provider.main before calling the view. Card loading and setting the default both
 * need GlobalVars.loggedInUser to be non-null, because the `!!` throws otherwise.
 */
package com.tortevik.skip.android.activities.profile

import android.content.Context
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.core.BasePresenter
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.CardStatusDomain
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.CustomCardModel
import com.tortevik.skip.android.recyclerview.item.CardInfoRepoItem
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfilePresenter(val view: ProfileContract.IView)
    : BasePresenter(),
    ProfileContract.IPresenter {

    override fun start() {

    }

    val setDefaultPM = Injection.provideSetDefaultPMUseCase()
    val deleteProfile = Injection.provideDeleteProfileUseCase()
    val getMyCards = Injection.provideGetMyCardsUseCase()
    private val setCardStatus = Injection.provideSetCardStatusUseCase()

    init {
        // The presenter registers itself with the view as soon as it is constructed.
        view.setPresenter(this)
    }

    override fun onProfileInitiated(context: Context) {

        scope.launch(provider.io) {
            val result = getMyCards.invoke(GlobalVars.loggedInUser!!)
            withContext(provider.main) {
                if (result is Result.Success) {
                    val data = result.data
                    // Each successful load replaces the whole global list, so cards from an
                    // earlier load are dropped.
                    GlobalVars.myCards = ArrayList<CustomCardModel>().apply {
                        data.forEach {
                            this.add(CustomCardModel(it.brand, it.last4String, it.sourceFingerprint, it.sourceId, it.defaultSource, it.endMonth, it.endYear, it.active, it.type))
                        }
                    }
                    // Statuses are written into GlobalVars.myCards before the items are built, but
                    // the items do not carry the status.
                    if (GlobalVars.myCards.isNotEmpty()) {
                        updateCardStatus()
                    }
                    val cards = mutableListOf<CardInfoRepoItem>()
                    for (card in GlobalVars.myCards.indices) {
                        // The month is not zero-padded, so endMonth 7 and endYear 25 give "7/25".
                        val expiration =
                            GlobalVars.myCards[card].endMonth.toString() + "/" + GlobalVars.myCards[card].endYear.toString()
                        cards.add(
                            CardInfoRepoItem(
                                CardInfoRepoItem.ViewModel(
                                    GlobalVars.myCards[card].last4String,
                                    expiration,
                                    GlobalVars.myCards[card].brand,
                                    GlobalVars.myCards[card].isDefault,
                                    GlobalVars.myCards[card].type
                                )
                            )
                        )
                    }
                    view.showCards(cards)

                } else if (result is Result.Error) {
                    println("getMyCards ${result.ex}")
                    // On an error the view is only told that fetching failed, and the global card
                    // list keeps its previous contents.
                    view.fetchCardsFailed()
                }
            }
        }

    }

    /**
     * For each card, finds the last day of its expiry month and sets active from the whole days
     * left until then. It then sends every card's pmId and status in one batch.
     */
    fun updateCardStatus() {
        val curDate = Date()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val ids = ArrayList<String>()
        val statuses = ArrayList<String>()

        for (i in GlobalVars.myCards.indices) {
            val year = GlobalVars.myCards[i].endYear
            val month = GlobalVars.myCards[i].endMonth

            // The year is taken to be two digits after "20", so 28 becomes 2028.
            val fullYear = Integer.parseInt("20$year")
            // This is the Gregorian rule, so 2028 is a leap year and 2100 is not.
            val isLeapYear = ((fullYear % 4 == 0) && (fullYear % 100 != 0)) || (fullYear % 400 == 0)
            // A card is valid until the last day of its expiry month
            val date = when (month) {
                1, 3, 5, 7, 8, 10, 12 -> "20$year-$month-31"
                4, 6, 9, 11 -> "20$year-$month-30"
                2 -> {
                    when (isLeapYear) {
                        true -> "20$year-$month-29"
                        false -> "20$year-$month-28"
                    }
                }
                else -> {
                    println("this should not happen")
                    ""
                }
            }
            // The expiry date parses to midnight at the start of that day in the default time
            // zone.
            val expDate = dateFormat.parse(date)
            val diff = expDate!!.time - curDate.time
            // Long division truncates toward zero, so 29.5 days left gives 29 and half a day past
            // gives 0.
            val days = (diff / (1000 * 60 * 60 * 24))
            // The three ranges cover every value: below 0, 0 to 31 inclusive, and above 31.
            when {
                days < 0 -> GlobalVars.myCards[i].active = "expired"
                (0..31).contains(days) -> GlobalVars.myCards[i].active = "expiring soon"
                days > 31 -> GlobalVars.myCards[i].active = "active"
            }
            // ids and statuses grow together, so index i in both lists refers to the same card.
            ids.add(GlobalVars.myCards[i].pmId)
            statuses.add(GlobalVars.myCards[i].active)
        }
        // Nothing waits for this call, so the cards are shown whether it succeeds or not, and a
        // failure is only logged.
        scope.launch(provider.io) {
            val result = setCardStatus.invoke(CardStatusDomain(GlobalVars.loggedInUser!!, ids, statuses))
            withContext(provider.main) {
                if (result is Result.Error) {
                    println("updateCardStatus: ${result.ex}")
                }
            }
        }


    }

    /**
     * Only reports success or failure to the view; GlobalVars.myCards and its isDefault flags are
     * left unchanged.
     */
    override fun setDefaultCard(pmId: String) {
        scope.launch(provider.io) {
            val result = setDefaultPM.invoke(GlobalVars.loggedInUser!!, pmId)
            withContext(provider.main) {
                if (result is Result.Success) {
                    view.onDefaultCardSet(true)
                } else if (result is Result.Error) {
                    println("edit card setDefault: ${result.ex}")
                    view.onDefaultCardSet(false)
                }
            }
        }
    }

    /**
     * Deletes by the customerId the caller passes in, not by GlobalVars.loggedInUser.
     */
    override fun onDeleteProfile(customerId: String) {
        scope.launch(provider.io) {
            val result = deleteProfile.invoke(customerId)
            withContext(provider.main) {
                if (result is Result.Success) {
                    view.onProfileDeleted(true)
                } else if (result is Result.Error) {
                    println("onDeleteProfile failed: ${result.ex}")
                    this@ProfilePresenter.view.onProfileDeleted(false)
                }
            }
        }
    }
}
