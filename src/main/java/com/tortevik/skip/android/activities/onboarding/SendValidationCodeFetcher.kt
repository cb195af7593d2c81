/*
 * Emails the code held in GlobalVars.fourDigitNum to customerEmail through
 * SendValidationCodeUseCase, then handles the Result on the activity's main dispatcher. On success
 * it fills the notification popup, slides it in after 500 ms and back out at 2500 ms, swapping the
 * progress views along the way. On error it fills the two-button popup and shows it, with
 * activity.sendCodeAgainBtnAction as the retry action.
 */
package com.tortevik.skip.android.activities.onboarding

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.tortevik.skip.android.R
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SendValidationCodeUseCase
import com.tortevik.skip.android.globals.GlobalVars
import kotlinx.coroutines.withContext

class SendValidationCodeFetcher(
    private val activity: ValidateEmailActivity,
    private val sendCode: SendValidationCodeUseCase,
    private val customerEmail: String
) {
    suspend fun run() {
        // Read at send time, so whatever GlobalVars.fourDigitNum holds at this moment is the code
        // that gets sent.
        val code = GlobalVars.fourDigitNum
        val response =
            sendCode(customerEmail, code)
        // All UI updates below need the main thread.
        withContext(activity.provider.main) {
            when (response) {
                is Result.Success -> {
                    activity.notificationPopUp.notificationTitle.setText(
                        activity.resources.getString(
                            R.string.validate_email_resend_code_notification_title
                        )
                    )
                    activity.notificationPopUp.notificationMessage
                        .setText(
                            activity.resources.getString(
                                R.string.validate_email_resend_code_notification_message
                            )
                        )
                    // Both animations read this height later: with a height of 120, the popup
                    // moves to translationY -120f and later returns to 0f.
                    activity.notificationHeight = activity.notificationPopUp.setUpHeights()
                    // Slide the notification into view, then back out after a short delay
                    Handler().postDelayed({
                        activity.progressBar.setVisibility(View.GONE)
                        // A negative translationY moves the popup up by its measured height.
                        val animation = ObjectAnimator.ofFloat(
                            activity.notificationPopUp, "translationY",
                            (
                                -activity.notificationHeight
                                ).toFloat()
                        )
                        animation.interpolator = DecelerateInterpolator()
                        animation.duration = 300
                        animation.start()
                    }, 500L)
                    // Both delays count from posting, not from each other, so this fires 2000 ms
                    // after the slide-in begins.
                    Handler().postDelayed({
                        val anim = ObjectAnimator.ofFloat(
                            activity.notificationPopUp,
                            "translationY",
                            0f
                        )
                        anim.interpolator = DecelerateInterpolator()
                        anim.duration = 300
                        anim.start()
                        // Shows progressBar again, after it was hidden at 500 ms, and hides
                        // progressView.
                        activity.progressBar.setVisibility(View.VISIBLE)
                        activity.progressView.setVisibility(View.GONE)
                    }, 2500L)
                }

                is Result.Error -> {
                    println("onSendValidationCode error " + response.ex)

                    activity.twoButtonPopUp.popupTitle.setText(activity.getString(R.string.no_backend_response_title))
                    activity.twoButtonPopUp.popUpMessage.setText(activity.getString(R.string.no_backend_response_message))
                    activity.twoButtonPopUp.rightButton.setText(activity.getString(R.string.no_backend_response_btn))
                    activity.twoButtonPopUp.leftButton.setText(activity.getString(R.string.no_backend_response_btn_left))
                    activity.popUpHeight = activity.twoButtonPopUp.setUpHeights()
                    // Passes activity.sendCodeAgainBtnAction and activity.doNothing as the two
                    // button actions.
                    activity.twoButtonNotification(
                        activity::sendCodeAgainBtnAction,
                        activity::doNothing
                    )
                }

                else -> println("this should not happen")
            }
        }
    }
}
