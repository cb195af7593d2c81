/*
 * Screen where the user types the four-digit code sent to their email and ticks the terms box
 * before continuing. The Next button is enabled only when the typed code equals
 * GlobalVars.fourDigitNum and the terms are accepted, and every change to either one runs
 * checkValidation. Next checks connectivity and then, in onSendNewUser, registers a new user,
 * registers an existing user, or saves the session directly. Network work runs in coroutines
 * launched on provider.io inside a scope built from the main dispatcher and a SupervisorJob, which
 * onDestroy cancels. Nearly all state is shared through GlobalVars, so emailToValidate,
 * nameToValidate, alreadyRegisteredUser and fourDigitNum must already be filled in before this
 * screen opens.
 */
package com.tortevik.skip.android.activities.onboarding

import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.globals.SharedPreference
import com.tortevik.skip.android.pop_up_views.NotificationPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.data.CoroutinesDispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.security.SecureRandom

class ValidateEmailActivity : BaseActivity() {
    /**
     * Backing field for the getLayoutId and setLayoutId overrides; it starts as the email
     * validation layout.
     */
    private var layoutId: Int = R.layout.activity_validate_email
    override fun getLayoutId(): Int { return this.layoutId }
    override fun setLayoutId(layout: Int) { this.layoutId = layout }
    private lateinit var validEmailTitle: TextView
    private lateinit var validEmailDescr: TextView
    private lateinit var codeLabel: TextView
    private lateinit var editTextCode: EditText
    private lateinit var sendCodeAgainButton: TextView
    private lateinit var approveTermsCheckBox: CheckBox
    private lateinit var skipTermsButton: Button
    private lateinit var skipTermsContainer: RelativeLayout
    private lateinit var skipTermsDescr: TextView
    private lateinit var dottedProgressBar: RelativeLayout
    private lateinit var nextButton: RelativeLayout
    private lateinit var nextBtnText: TextView
    private lateinit var nextBtnArrow: ImageView
    internal lateinit var progressView: RelativeLayout
    internal lateinit var progressBar: ProgressBar
    internal lateinit var twoButtonPopUp: TwoButtonPopUp
    /**
     * Set from twoButtonPopUp.setUpHeights just before each popup is shown; twoButtonNotification
     * moves the popup to minus this value on translationY, which is measured in pixels.
     */
    internal var popUpHeight = 0
    /**
     * Same idea as popUpHeight, but for the welcome-back notification that onStart animates.
     */
    var notificationHeight = 0
    /**
     * isCodeValid and termsAccepted are the two conditions checkValidation requires together; the
     * code flag is cleared on every edit and set again only on an exact four-character match.
     */
    private var isCodeValid = false
    private var termsAccepted = false
    /**
     * Makes repeated onStart calls on this instance show the welcome-back message only once; the
     * flag is not saved, so a new instance of the activity shows the message again.
     */
    private var welcomeBackMsgShown = false
    private val layoutFunctions = LayoutFunctions()
    private val networkFunctions = SkipAPI()
    /**
     * A SupervisorJob means a failing child coroutine does not cancel the other children or the
     * scope itself.
     */
    private val job = SupervisorJob()
    val provider: CoroutinesDispatcherProvider = Injection.provideCoroutinesDispatcherProvider()
    /**
     * Coroutines default to the main dispatcher, so the launches below switch to provider.io
     * explicitly.
     */
    private val scope = CoroutineScope(provider.main + job)
    internal lateinit var notificationPopUp: NotificationPopUp
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The onboarding flag becomes the inverse of addingProfileLater; for example, it is false
        // when a profile is being added later.
        GlobalVars.onboarding = !GlobalVars.addingProfileLater
        networkFunctions.getUrlLinks()
        // fields
        this.validEmailTitle = findViewById(R.id.validateEmailTitle)
        // Each view is sized and spaced at runtime through LayoutFunctions right after it is
        // looked up.
        this.layoutFunctions.setViewHeight(view = this.validEmailTitle, refHeight = 210)
        this.layoutFunctions.setMargins(context = this, view = this.validEmailTitle, 16, 64, 16, 0)
        this.validEmailDescr = findViewById(R.id.validateEmailDescrText)
        this.layoutFunctions.setTranslationY(view = this.validEmailDescr, translation = -12)
        this.layoutFunctions.setViewHeight(view = this.validEmailDescr, refHeight = 26)
        this.layoutFunctions.setMargins(context = this, view = this.validEmailDescr, 16, 0, 16, 0)
        this.codeLabel = findViewById(R.id.codeLabel)
        this.layoutFunctions.setViewHeight(view = this.codeLabel, refHeight = 21)
        this.layoutFunctions.setMargins(context = this, view = this.codeLabel, 16, 32, 16, 0)
        this.editTextCode = findViewById(R.id.edit_text_code)
        this.layoutFunctions.setViewHeight(view = this.editTextCode, refHeight = 32)
        this.layoutFunctions.setMargins(context = this, view = this.editTextCode, 16, 0, 64, 0)
        // Validation runs in onTextChanged, so every edit first invalidates the code and disables
        // Next, and then re-enables it only if the complete text matches.
        this.editTextCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isCodeValid = false
                checkValidation()
                // Only a complete entry is compared: with "12" or "12345" the method returns here
                // and Next stays disabled; exactly four characters go on to the comparison.
                if (s.isNullOrEmpty() || s.length != 4) { return }
                // The account to branch on is alreadyRegisteredUser when it is non-empty,
                // otherwise emailToValidate. In every branch the typed text must equal
                // GlobalVars.fourDigitNum exactly, so "0042" matches a stored "0042".
                if (GlobalVars.alreadyRegisteredUser != "") {
                    when (GlobalVars.alreadyRegisteredUser) {
                        "reviewer@demo-app.example" -> {
                            if (s.toString() == GlobalVars.fourDigitNum) {
                                layoutFunctions.hideKeyboard(context = this@ValidateEmailActivity, view = currentFocus)
                                isCodeValid = true
                                // Calling checkValidation after setting the flag enables Next at
                                // once if the terms box is already ticked.
                                checkValidation()
                            }
                        }
                        "testuser@demo-app.example" -> {
                            if (s.toString() == GlobalVars.fourDigitNum) {
                                layoutFunctions.hideKeyboard(context = this@ValidateEmailActivity, view = currentFocus)
                                isCodeValid = true
                                checkValidation()
                            }
                        }
                        else -> {
                            if (s.toString() == GlobalVars.fourDigitNum) {
                                layoutFunctions.hideKeyboard(context = this@ValidateEmailActivity, view = currentFocus)
                                isCodeValid = true
                                checkValidation()
                            }
                        }
                    }
                } else {
                    when (GlobalVars.emailToValidate) {
                        "reviewer@demo-app.example" -> {
                            if (s.toString() == GlobalVars.fourDigitNum) {
                                layoutFunctions.hideKeyboard(context = this@ValidateEmailActivity, view = currentFocus)
                                isCodeValid = true
                                checkValidation()
                            }
                        }
                        "testuser@demo-app.example" -> {
                            if (s.toString() == GlobalVars.fourDigitNum) {
                                layoutFunctions.hideKeyboard(context = this@ValidateEmailActivity, view = currentFocus)
                                isCodeValid = true
                                checkValidation()
                            }
                        }
                        else -> {
                            if (s.toString() == GlobalVars.fourDigitNum) {
                                layoutFunctions.hideKeyboard(context = this@ValidateEmailActivity, view = currentFocus)
                                isCodeValid = true
                                checkValidation()
                            }
                        }
                    }
                }
            }
        })
        this.sendCodeAgainButton = findViewById(R.id.send_code_again_button)
        this.layoutFunctions.setViewWidth(context = this, view = this.sendCodeAgainButton, refWidth = 200)
        this.layoutFunctions.setViewHeight(view = this.sendCodeAgainButton, refHeight = 48)
        this.layoutFunctions.setMargins(context = this, view = this.sendCodeAgainButton, 16, 16, 16, 0)
        // Resending draws a new code, so a code typed from an earlier email stops matching
        // afterwards.
        this.sendCodeAgainButton.setOnClickListener {
            this.sendCodeAgainBtnAction()
        }
        this.dottedProgressBar = findViewById(R.id.dotted_progress_two)
        this.layoutFunctions.setViewHeight(view = this.dottedProgressBar, refHeight = 16)
        // next button
        this.nextButton = findViewById(R.id.code_next_btn)
        this.layoutFunctions.setViewHeight(view = this.nextButton, refHeight = 87)
        this.nextBtnText = findViewById(R.id.next_btn_4_text)
        this.layoutFunctions.setViewWidth(context = this, view = this.nextBtnText, refWidth = 60)
        this.layoutFunctions.setViewHeight(view = this.nextBtnText, refHeight = 40)
        this.nextBtnArrow = findViewById(R.id.next_btn_4_arrow)
        this.layoutFunctions.setViewDimens(context = this, view = this.nextBtnArrow, refWidth = 40, refHeight = 20)
        // Next starts disabled; only checkValidation enables it, once both flags are true.
        this.disableNextBtn()
        this.nextButton.setOnClickListener {
            nextBtnAction()
        }
        // popups
        this.notificationPopUp = findViewById(R.id.val_code_notification)
        this.twoButtonPopUp = findViewById(R.id.val_code_two_button_popup)
        this.progressView = findViewById(R.id.val_code_progress_view)
        this.progressBar = findViewById(R.id.val_code_progress_bar)
        this.skipTermsContainer = findViewById(R.id.approve_skip_terms_view)
        this.layoutFunctions.setViewHeight(view = this.skipTermsContainer, refHeight = 48)
        this.layoutFunctions.setMargins(context = this, view = this.skipTermsContainer, 16, 0, 16, 0)
        this.approveTermsCheckBox = findViewById(R.id.approve_skip_terms_checkbox)
        // Unticking the box also runs checkValidation, so an enabled Next button is disabled
        // again.
        this.approveTermsCheckBox.setOnCheckedChangeListener {_, isChecked ->
            this.termsAccepted = isChecked
            this.checkValidation()
        }
        this.skipTermsDescr = findViewById(R.id.approve_skip_terms_text)
        this.layoutFunctions.setMargins(context = this, view = this.skipTermsDescr, 8, 0, 0, 0)
        this.skipTermsButton = findViewById(R.id.approve_skip_terms_button)
        this.layoutFunctions.setViewWidth(context = this, view = this.skipTermsButton, refWidth = 170)
        this.skipTermsButton.setOnClickListener {
            var urlPath = ""
            // If several links carry the termsOfUse description, the last one wins, because the
            // loop does not stop at the first match.
            for (i in 0 until GlobalVars.myUrlLinks.size) {
                if (GlobalVars.myUrlLinks[i].linkDescription == "termsOfUse") {
                    urlPath = GlobalVars.myUrlLinks[i].linkUrl
                }
            }
            // the links may not have loaded yet; a view intent without an address has no handler
            if (urlPath.isEmpty()) return@setOnClickListener
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(urlPath)
            startActivity(intent)
        }
    }

    private fun checkValidation() {
        // Both flags must hold. For example, a correct code with the box unticked keeps Next
        // disabled; ticking the box afterwards enables it and hides the keyboard.
        if (this.isCodeValid && this.termsAccepted) {
            layoutFunctions.hideKeyboard(context = this, view = currentFocus)
            enableNextBtn()
        } else {
            disableNextBtn()
        }
    }

    /**
     * Function is the action for when the user clicks the next button on the acceptable pin, it checks connectivity and
     * sends to API.
     */
    private fun nextBtnAction() {
        // The progress overlay is shown before the connectivity check. When offline, it stays
        // visible until the popup's left action calls doNothing, while the right action retries
        // this method.
        this.progressView.visibility = View.VISIBLE
        if (this.networkFunctions.checkConnectivity(context = this)) {
            this.onSendNewUser()
        } else {
            twoButtonPopUp.popupTitle.text = this.getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = this.getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = this.getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = this.getString(R.string.no_network_btn_left)
            // popUpHeight is updated after the popup texts are set and before
            // twoButtonNotification reads it to slide the popup into view.
            this.popUpHeight = twoButtonPopUp.setUpHeights()
            twoButtonNotification({ nextBtnAction() }, { doNothing() })
        }
    }

    /**
     * The action for clicking the "send code again" button. It checks connectivity and sends a new code
     */
    fun sendCodeAgainBtnAction() {
        this.progressView.visibility = View.VISIBLE
        if (this.networkFunctions.checkConnectivity(context = this)) {
            // The code is always resent to GlobalVars.emailToValidate, even when
            // alreadyRegisteredUser is set.
            this.onSendValidationCode(customerEmail = GlobalVars.emailToValidate)
        } else {
            twoButtonPopUp.popupTitle.text = this.getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = this.getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = this.getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = this.getString(R.string.no_network_btn_left)
            this.popUpHeight = twoButtonPopUp.setUpHeights()
            twoButtonNotification({ sendCodeAgainBtnAction() }, { doNothing() })
        }
    }

    /**
     * contains a group of functions to dim the enabled next button by 40% and set as disabled.
     */
    private fun disableNextBtn() {
        // An alpha of 0.60 leaves the button at 60% opacity; setting isEnabled to false is what
        // actually blocks the click listener.
        this.nextButton.alpha = 0.60f
        this.nextBtnText.alpha = 0.60f
        this.nextBtnArrow.alpha = 0.60f
        this.nextButton.isEnabled = false
    }

    /**
     * contains a group of functions to turn the disabled next button back to 100% opacity and set to clickable.
     */
    private fun enableNextBtn() {
        this.nextButton.alpha = 1f
        this.nextBtnText.alpha = 1f
        this.nextBtnArrow.alpha = 1f
        this.nextButton.isEnabled = true
    }

    private fun onSendNewUser() {
        // An empty alreadyRegisteredUser sends the flow to new-user registration; any other value
        // is treated as an existing account.
        if (GlobalVars.alreadyRegisteredUser == "") {
            registerNewUser()
        } else {
            when (GlobalVars.alreadyRegisteredUser) {
                "testuser@demo-app.example", "reviewer@demo-app.example" -> {
                    GlobalVars.nameToValidate = GlobalVars.alreadyRegisteredName
                    saveUserInfo(true)
                }
                else -> {
                    // set when the entered name or email must be sent to the server
                    var matchOne = false
                    var matchTwo = false
                    if (GlobalVars.emailToValidate == GlobalVars.alreadyRegisteredEmail) {
                        if (GlobalVars.nameToValidate == GlobalVars.alreadyRegisteredName) {
                            matchOne = false
                            matchTwo = false
                        }
                    }
                    // Same email with a new non-empty name sets matchTwo. For example, registered
                    // "Ann" with entered "Anna" leads to registerExistingUser.
                    if (GlobalVars.emailToValidate == GlobalVars.alreadyRegisteredEmail) {
                        if (GlobalVars.nameToValidate != GlobalVars.alreadyRegisteredName && GlobalVars.nameToValidate.isNotEmpty()) {
                            matchTwo = true
                        }
                    }
                    // Same email with an empty name takes the stored name and sets no flag, so the
                    // flow ends in saveUserInfo(true).
                    if (GlobalVars.emailToValidate == GlobalVars.alreadyRegisteredEmail && GlobalVars.nameToValidate.isEmpty()) {
                        GlobalVars.nameToValidate = GlobalVars.alreadyRegisteredName
                    }

                    // A different email with the same name sets matchOne, and a different email
                    // with a different non-empty name sets matchTwo; both lead to
                    // registerExistingUser.
                    if (GlobalVars.emailToValidate != GlobalVars.alreadyRegisteredEmail && GlobalVars.nameToValidate == GlobalVars.alreadyRegisteredName) {
                        matchOne = true
                    }
                    if (GlobalVars.emailToValidate != GlobalVars.alreadyRegisteredEmail && GlobalVars.nameToValidate != GlobalVars.alreadyRegisteredName && GlobalVars.nameToValidate.isNotEmpty()) {
                        matchTwo = true
                    }
                    // A different email with an empty name first copies in the stored name, so
                    // nameToValidate is never empty when it later reaches saveUserInfo.
                    if (GlobalVars.emailToValidate != GlobalVars.alreadyRegisteredEmail && GlobalVars.nameToValidate.isEmpty()) {
                        GlobalVars.nameToValidate = GlobalVars.alreadyRegisteredName
                        matchOne = true
                    }
                    // With neither flag set, for example same email and same name, the session is
                    // saved locally with no server update.
                    if (matchOne || matchTwo) {
                        registerExistingUser()
                    } else {
                        saveUserInfo(true)
                    }
                }
            }
        }
    }

    /**
     * When an existing user enters a newly accepted pin
     */
    fun registerExistingUser() {
        // Work runs on provider.io inside scope, so it is cancelled together with job in
        // onDestroy.
        this.scope.launch(provider.io) {
            registerExistingUserAndHandle(Injection.provideSetCustomerInfoUseCase())
        }
    }

    /**
     * gets saved cards saved by the user
     */
    fun getMyCards() {
        // Launched from saveUserInfo when the user was already registered, on the same scope and
        // dispatcher as the other requests.
        this.scope.launch(provider.io) {
            GetMyCardsFetcher(this@ValidateEmailActivity, Injection.provideGetMyCardsUseCase()).run()
        }
    }

    /**
     * When a new user enters a newly accepted pin
     */
    fun registerNewUser() {
        this.scope.launch(provider.io) {
            // Reached only from onSendNewUser when alreadyRegisteredUser is empty.
            registerNewUserAndHandle(Injection.provideSendNewUserUseCase())
        }
    }

    /**
     * Saves the data into shared preferences so the user can stay logged in,
     * it also grabs the user's credit cards if this is not the first login with this device
     */
    fun saveUserInfo(isUserAlreadyRegistered: Boolean) {
        // loggedInUser comes from alreadyRegisteredUser for a known account, otherwise from
        // emailToValidate; email and name always come from the values being validated.
        if (isUserAlreadyRegistered) {
            GlobalVars.loggedInUser = GlobalVars.alreadyRegisteredUser
        } else {
            GlobalVars.loggedInUser = GlobalVars.emailToValidate
        }
        GlobalVars.userEmail = GlobalVars.emailToValidate
        GlobalVars.userName = GlobalVars.nameToValidate
        val prefs = SharedPreference(context = this)
        // Each !! throws if its GlobalVars value is null; the values were assigned just above from
        // alreadyRegisteredUser or emailToValidate, and from nameToValidate.
        prefs.save("loggedInUserKey", GlobalVars.loggedInUser!!)
        prefs.save("userEmailKey", GlobalVars.userEmail!!)
        prefs.save("userNameKey", GlobalVars.userName!!)
        networkFunctions.setUpFCM(context = this)
        // Cards are fetched only for already registered users; a new account still gets setUpFCM
        // but no card fetch.
        if (isUserAlreadyRegistered) { getMyCards() }
    }

    /**
     * Resend new code to emailToValidate
     */
    private fun onSendValidationCode(customerEmail: String) {
        // A fresh code replaces the one the text watcher compares against before the send starts.
        // %04d pads to four digits, so 7 becomes "0007"; the values run from 0000 to 9999 and
        // always pass the four-character check.
        GlobalVars.fourDigitNum = String.format("%04d", SecureRandom().nextInt(10000))
        this.scope.launch(provider.io) {
            SendValidationCodeFetcher(this@ValidateEmailActivity, Injection.provideSendValidationCodeUseCase(), customerEmail).run()
        }
    }

    /**
     * Hides the spinner but not the progress overlay, hands the two actions to the popup's
     * buttons, then slides the popup to minus popUpHeight over 250 ms with a decelerating curve.
     */
    fun twoButtonNotification(onRightClick: () -> Unit, onLeftClick: () -> Unit) {
        this.progressBar.visibility = View.GONE
        this.twoButtonPopUp.rightButton.setOnClickListener(TwoButtonRightListener(this, onRightClick))
        this.twoButtonPopUp.leftButton.setOnClickListener(TwoButtonLeftListener(this, onLeftClick))
        ObjectAnimator.ofFloat(twoButtonPopUp, "translationY", -popUpHeight.toFloat()).apply {
            interpolator = DecelerateInterpolator()
            duration = 250L
            start()
        }
    }

    /**
     * Hides the progress overlay left visible by nextBtnAction or sendCodeAgainBtnAction; it is
     * passed as the offline popup's left action.
     */
    fun doNothing() { this.progressView.visibility = View.GONE }

    override fun onStart() {
        super.onStart()
        // The welcome-back message appears only when an existing account was detected, and only
        // once per activity instance.
        if (GlobalVars.alreadyRegisteredUser != "") {
            if (!this.welcomeBackMsgShown) {
                this.welcomeBackMsgShown = true
                notificationPopUp.notificationTitle.text = resources.getString(R.string.validate_email_already_reg_notification_title)
                notificationPopUp.notificationMessage.text = resources.getString(R.string.validate_email_already_reg_notification_message)
                this.notificationHeight = this.notificationPopUp.setUpHeights()
                // At 500 ms the spinner is hidden and the notification slides up over 300 ms. At
                // 3500 ms it slides back to 0, so it stays on screen for about three seconds; the
                // spinner is then restored and the overlay hidden.
                Handler().postDelayed({
                    this.progressBar.visibility = View.GONE
                    ObjectAnimator.ofFloat(notificationPopUp, "translationY", -notificationHeight.toFloat()).apply {
                        interpolator = DecelerateInterpolator()
                        duration = 300L
                        start()
                    }
                }, 500)
                Handler().postDelayed({
                    ObjectAnimator.ofFloat(notificationPopUp, "translationY", 0f).apply {
                        interpolator = DecelerateInterpolator()
                        duration = 300L
                        start()
                    }
                    this.progressBar.visibility = View.VISIBLE
                    this.progressView.visibility = View.GONE
                }, 3500)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the overlay so that coming back to this screen, for example after the terms link
        // opens another app, does not leave it covering the form.
        this.progressView.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the SupervisorJob stops every coroutine launched through scope, so no request
        // continues after the activity is destroyed.
        job.cancel()
    }
}
