/*
 * Gets the logged-in user's saved cards from GetMyCardsUseCase, then switches to the activity's
 * main dispatcher to act on the Result. On success it copies each returned card into a
 * CustomCardModel, stores the list in GlobalVars.myCards and opens ProfileActivity with a slide
 * transition. On error it fills the activity's two-button popup and shows it, passing
 * activity.getMyCards and activity.doNothing as the button actions.
 */
package com.tortevik.skip.android.activities.onboarding

import android.content.Intent
import com.tortevik.skip.android.R
import com.tortevik.skip.android.activities.profile.ProfileActivity
import com.tortevik.skip.android.domain.GetMyCardsUseCase
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.CustomCardModel
import kotlinx.coroutines.withContext

class GetMyCardsFetcher(
    private val activity: ValidateEmailActivity,
    private val getMyCardsUseCase: GetMyCardsUseCase,
) {
    /**
     * Suspends, so it must be called from a coroutine; the use case runs in the caller's context
     * and only the UI work below moves to main.
     */
    suspend fun run() {
        // GlobalVars.loggedInUser must be set before run; if it is null, the `!!` throws
        // NullPointerException before any request is made.
        val loggedInUser = GlobalVars.loggedInUser!!
        val myCardsResponse = getMyCardsUseCase(loggedInUser)
        // Views, startActivity and popups must be touched on the main thread, hence the switch to
        // activity.provider.main.
        withContext(activity.provider.main) {
            when (myCardsResponse) {
                is Result.Success -> {
                    // Copies fields in CustomCardModel's constructor order; an empty response
                    // gives an empty list and still navigates to the profile.
                    val myCards = myCardsResponse.data.map { model ->
                        CustomCardModel(
                            model.brand,
                            model.last4String,
                            model.sourceFingerprint,
                            model.sourceId,
                            model.defaultSource,
                            model.endMonth,
                            model.endYear,
                            model.active,
                            model.type
                        )
                    }
                    GlobalVars.myCards = myCards as MutableList<CustomCardModel>
                    val intent = Intent(activity, ProfileActivity::class.java)
                    activity.startActivity(intent)
                    // Takes effect only when called right after startActivity, so it must stay
                    // directly after it.
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
                is Result.Error -> {
                    println("getMyCards " + myCardsResponse.ex)
                    activity.twoButtonPopUp.popupTitle.text = activity.getString(R.string.no_backend_response_title)
                    activity.twoButtonPopUp.popUpMessage.text = activity.getString(R.string.no_backend_response_message)
                    activity.twoButtonPopUp.rightButton.text = activity.getString(R.string.no_backend_response_btn)
                    activity.twoButtonPopUp.leftButton.text = activity.getString(R.string.no_backend_response_btn_left)
                    // Runs after all four texts are set, and its result is kept in
                    // activity.popUpHeight.
                    activity.popUpHeight = activity.twoButtonPopUp.setUpHeights()
                    activity.twoButtonNotification(activity::getMyCards, activity::doNothing)
                }
            }
        }
    }
}
