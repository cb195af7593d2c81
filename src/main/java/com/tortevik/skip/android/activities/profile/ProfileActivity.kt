package com.tortevik.skip.android.activities.profile

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.tortevik.skip.android.R
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun detachPaymentMethodFromDb() {
    GlobalScope.launch {
        val resultDetachDb = detachPMFromDb(removedCard.pmId)

        // Views are touched below, so the result is handled on provider.main rather than on the
        // coroutine's background thread.
        withContext(provider.main){

            when (resultDetachDb) {
                is Result.Success-> {
                    when {
                        // A new default is picked only when the removed card was the default.
                        // Otherwise the default is unchanged and the view is just rebuilt.
                        isRemovedCardDefault() -> {
                            when {
                                // With no cards left there is nothing to make default.
                                GlobalVars.myCards.size == 0 -> {
                                    initiateProfileView()
                                }
                                GlobalVars.myCards.size == 1 -> {
                                    //set it as default and proceed to main profile view
                                    newDefaultCard = GlobalVars.myCards[0]
                                    presenter.setDefaultCard(newDefaultCard.pmId)
                                }
                                else -> {
                                    //look for a card of the same type as the removed one
                                    for(i in 0 until GlobalVars.myCards.size){
                                        if(GlobalVars.myCards[i].type == removedCard.type){
                                            // There is no break, so the last card of the removed
                                            // card's type wins.
                                            newDefaultCardIndex = i
                                        }
                                    }

                                    when {
                                        // -1 here means no card matched the removed card's type.
                                        newDefaultCardIndex == -1 -> {
                                            //no match, fall back to the first card
                                            newDefaultCard = GlobalVars.myCards[0]
                                            presenter.setDefaultCard(newDefaultCard.pmId)
                                        }
                                        else -> {
                                            //card of the same type
                                            newDefaultCard = GlobalVars.myCards[newDefaultCardIndex]
                                            presenter.setDefaultCard(newDefaultCard.pmId)
                                        }
                                    }
                                }
                            }
                        }
                        else -> {
                            initiateProfileView()
                        }
                    }
                }
                is Result.Error -> {
                    println("detachPMFromDb failed: ${resultDetachDb.ex}")
                    twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
                    twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
                    twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
                    twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
                    // The new texts can change the pop-up's size, so its height is measured again
                    // after setting them.
                    popUpHeight = twoButtonPopUp.setUpHeights()
                    // Retrying re-runs only the db detach, because detachPM has already succeeded.
                    twoButtonNotification(::detachPaymentMethodFromDb, ::doNothing)
                }
            }
        }
    }
}

fun detachPaymentMethodStp() {
    GlobalScope.launch {
        // The card is deleted from the db only after detachPM succeeds.
        val resultDetachStp = detachPM(removedCard.pmId)

        withContext(provider.main){

            when (resultDetachStp) {
                is Result.Success-> {
                    //after detaching the payment method, delete the card in db
                    detachPaymentMethodFromDb()
                }
                is Result.Error  -> {
                    println("detachPM failed: ${resultDetachStp.ex}")
                    twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
                    twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
                    twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
                    twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
                    popUpHeight = twoButtonPopUp.setUpHeights()
                    twoButtonNotification(::detachPaymentMethodStp, ::doNothing)
                }
                else -> { println("detachPM: should not end up here") }
            }
        }
    }
}

fun twoButtonNotification(function1: () -> Unit, function2: () -> Unit) {
    // The listener clears itself on the first tap, so repeated taps can't queue several retries.
    twoButtonPopUp.rightButton.setOnClickListener {
        //slide the pop-up back, show progress and run the retry action
        twoButtonPopUp.rightButton.setOnClickListener(null)
        val noNetworkPopUpAnim = ObjectAnimator.ofFloat(twoButtonPopUp, "translationY", 0f)
        noNetworkPopUpAnim.interpolator = DecelerateInterpolator()
        noNetworkPopUpAnim.duration = 250
        noNetworkPopUpAnim.start()
        // This delay matches the 250 ms slide, so progress appears once the pop-up is back at
        // translationY 0. The retry runs later, at 1000 ms.
        Handler().postDelayed({
            progressBar.visibility = View.VISIBLE
        }, 250)

        Handler().postDelayed({
            function1()
        }, 1000)
    }
}
