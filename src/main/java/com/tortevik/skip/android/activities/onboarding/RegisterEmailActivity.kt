/*
 * Everything hangs on nextBtnAction. After a format check it shows the progress overlay, stores a
 * fresh code in GlobalVars and runs both backend calls on the io dispatcher. It then switches to
 * main, where it either stores the results and moves on or fills and raises the pop-up.
 * twoButtonNotification slides the pop-up up and wires its buttons. hidePopUp slides it back and
 * runs the chosen action a second later. onCreate must bind the views before the button can reach
 * any of this.
 */
package com.tortevik.skip.android.activities.onboarding

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Patterns
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import java.security.SecureRandom
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes the name and e-mail, looks the e-mail up (a customerId "" is a new user), sends a
 * validation code to it and opens ValidateEmailActivity.
 */
class RegisterEmailActivity : BaseActivity() {

    /**
     * BaseActivity.onCreate passes getLayoutId() to setContentView, so setLayoutId changes this
     * screen only if it is called before super.onCreate.
     */
    private var layoutId = R.layout.activity_register_email
    override fun getLayoutId(): Int = layoutId
    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    private lateinit var nameInput: EditText
    private lateinit var emailInput: EditText
    private lateinit var progressView: FrameLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var twoButtonPopUp: TwoButtonPopUp

    /**
     * With a SupervisorJob, one failed launch does not cancel the scope, so later taps can still
     * launch.
     */
    private val job = SupervisorJob()
    private val provider = Injection.provideCoroutinesDispatcherProvider()
    private val scope = CoroutineScope(provider.main + job)
    private val isUserRegistered = Injection.provideIsUserRegisteredUseCase()
    private val sendCode = Injection.provideSendValidationCodeUseCase()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nameInput = findViewById(R.id.registerNameInput)
        emailInput = findViewById(R.id.registerEmailInput)
        progressView = findViewById(R.id.progressView)
        progressBar = findViewById(R.id.progressBar)
        twoButtonPopUp = findViewById(R.id.twoButtonPopUp)
        findViewById<View>(R.id.registerNextButton).setOnClickListener { nextBtnAction() }
    }

    private fun nextBtnAction() {
        val email = emailInput.text.toString().trim().toLowerCase(Locale.ENGLISH)
        // refused as ChangeProfileActivity refuses it: marked in the error color, nothing sent
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setTextColor(ContextCompat.getColor(this, R.color.nokColor))
            emailInput.setHintTextColor(ContextCompat.getColor(this, R.color.nokColor))
            return
        }
        emailInput.setTextColor(ContextCompat.getColor(this, R.color.black))
        progressView.visibility = View.VISIBLE
        // nextInt(10000) gives 0 to 9999 and %04d pads it, so 42 becomes "0042". Every tap,
        // retries included, makes a new code before the send.
        GlobalVars.fourDigitNum = String.format("%04d", SecureRandom().nextInt(10000))
        scope.launch(provider.io) {
            val user = isUserRegistered(email)
            // The code is sent only after a successful lookup. Otherwise sent holds the lookup's
            // own error, so the log below shows whichever call failed.
            val sent = if (user is Result.Success) sendCode(email, GlobalVars.fourDigitNum) else user
            withContext(provider.main) {
                if (user is Result.Success && sent is Result.Success) {
                    // GlobalVars change only when both calls succeeded, so a failed attempt leaves
                    // the previous values in place.
                    GlobalVars.emailToValidate = email
                    GlobalVars.nameToValidate = nameInput.text.toString().trim()
                    GlobalVars.alreadyRegisteredUser = user.data.customerId
                    GlobalVars.alreadyRegisteredEmail = user.data.email
                    GlobalVars.alreadyRegisteredName = user.data.name
                    progressView.visibility = View.GONE
                    startActivity(Intent(this@RegisterEmailActivity, ValidateEmailActivity::class.java))
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                } else {
                    println("registerEmail error $sent")
                    twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
                    twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
                    twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
                    twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
                    // The right button retries the whole action and rereads both fields. The left
                    // one hides the overlay, which stays visible behind the pop-up until then.
                    twoButtonNotification(::nextBtnAction) { progressView.visibility = View.GONE }
                }
            }
        }
    }

    /**
     * Right button retries, left only hides the overlay; each slides the popup away first.
     */
    private fun twoButtonNotification(onRightClick: () -> Unit, onLeftClick: () -> Unit) {
        // The spinner stays hidden while the pop-up is up; hidePopUp shows it again 250 ms after a
        // button is tapped.
        progressBar.visibility = View.GONE
        twoButtonPopUp.rightButton.setOnClickListener { hidePopUp(onRightClick) }
        twoButtonPopUp.leftButton.setOnClickListener { hidePopUp(onLeftClick) }
        // Slides the pop-up up by the height setUpHeights returns, so 400 px gives translationY
        // -400; hidePopUp's move back to 0 undoes it.
        ObjectAnimator.ofFloat(twoButtonPopUp, "translationY", -twoButtonPopUp.setUpHeights().toFloat()).apply {
            interpolator = DecelerateInterpolator()
            duration = 250L
            start()
        }
    }

    private fun hidePopUp(function: () -> Unit) {
        // Both listeners are cleared first, so one tap runs one action; twoButtonNotification sets
        // them again the next time.
        twoButtonPopUp.rightButton.setOnClickListener(null)
        twoButtonPopUp.leftButton.setOnClickListener(null)
        ObjectAnimator.ofFloat(twoButtonPopUp, "translationY", 0f).apply {
            interpolator = DecelerateInterpolator()
            duration = 250L
            start()
        }
        Handler().postDelayed({ progressBar.visibility = View.VISIBLE }, 250)
        Handler().postDelayed({ function() }, 1000)
    }
}
