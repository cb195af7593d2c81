/*
 * A screen that lets the signed-in customer change their name and email address. Text watchers on
 * the name, email and retyped-email fields keep the fields `newName`, `email` and `retypedEmail`
 * and the two validity flags up to date. The save button reads those fields. If both addresses are
 * valid and equal, it shows a progress overlay, checks connectivity and sends the change through
 * the use case on the IO dispatcher. On success it updates `GlobalVars` and shared preferences,
 * shows a notification and finishes. A failed connectivity check or backend call instead opens a
 * two-button popup that offers a retry or a dismiss. `onCreate` must run first, because every
 * other method uses the `lateinit` views it binds.
 */
package com.tortevik.skip.android.activities.profile

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SetCustomerInfoUseCase
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.globals.SharedPreference
import com.tortevik.skip.android.pop_up_views.NotificationPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.data.CoroutinesDispatcherProvider

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChangeProfileActivity: BaseActivity() {
    /**
     * `getLayoutId` returns whatever `setLayoutId` last stored, starting with the change-profile
     * layout.
     */
    private var layoutId = R.layout.activity_change_profile
    override fun getLayoutId(): Int = layoutId
    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    private lateinit var editProfileTitle: TextView
    private lateinit var changeNameLabel: TextView
    private lateinit var editTextName: EditText
    private lateinit var changeMailLabelContainer: RelativeLayout
    private lateinit var emailErrArrow: ImageView
    private lateinit var emailLabel: TextView
    private lateinit var editTextEmail: EditText
    private lateinit var changeRetypeMailLabelContainer: RelativeLayout
    private lateinit var retypeEmailErrArrow: ImageView
    private lateinit var retypedEmailLabel: TextView
    private lateinit var editTextEmailRetype: EditText
    private lateinit var exitChangeProfileButton: ImageButton
    private lateinit var progressView: RelativeLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var changeProfileSaveBtn: TextView
    private lateinit var notificationPopUp: NotificationPopUp
    private lateinit var twoButtonPopUp: TwoButtonPopUp
    /**
     * Both heights come from the popups' `setUpHeights()`. Their negatives are used as the
     * `translationY` that slides each popup into view, and 0 slides it back.
     */
    private var notificationHeight = 0
    private var popUpHeight = 0

    /**
     * Set only by the email text watchers and read by `saveBtnAction` and
     * `validCustomerInfoListener`. Both start false, so save does nothing until each email field
     * has held a valid address.
     */
    private var isEmailValid: Boolean = false
    private var isRetypedEmailValid: Boolean = false

    /**
     * `email` and `retypedEmail` hold the lowercased field text, so comparing them ignores case.
     * `newName` holds the raw name text and may be empty.
     */
    private var email = ""
    private var retypedEmail = ""
    private var newName = ""

    /**
     * Characters the name watcher removes when one ends the name text.
     */
    private val invalidChars = "*{}[]$?/\\=\""

    private val layoutFunctions = LayoutFunctions()

    /**
     * A `SupervisorJob` keeps one failed child coroutine from cancelling the scope. The scope's
     * default dispatcher is main, and `setCustomerInfo` switches to IO for the request.
     */
    private val job = SupervisorJob()
    private val provider: CoroutinesDispatcherProvider = Injection.provideCoroutinesDispatcherProvider()
    private val scope = CoroutineScope(provider.main + job)

    /**
     * Invoked like a function with user, email and name. It returns a `Result` that
     * `setCustomerInfo()` branches on.
     */
    private var setCustomerInfo: SetCustomerInfoUseCase = Injection.provideSetCustomerInfoUseCase()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // change profile title
        editProfileTitle = findViewById(R.id.change_profile_title)
        layoutFunctions.setViewHeight(editProfileTitle,210)
        layoutFunctions.setMargins(this,editProfileTitle,16,64,16,0)

        changeNameLabel = findViewById(R.id.change_name_label)
        layoutFunctions.setViewHeight(changeNameLabel,21)
        layoutFunctions.setMargins(this,changeNameLabel,16,32,16,0)

        editTextName = findViewById(R.id.edit_text_change_name)
        layoutFunctions.setViewHeight(editTextName,32)
        layoutFunctions.setMargins(this,editTextName,16,0,64,0)

        // The current name is only a hint. If the field is left empty, save sends the current
        // name (see setCustomerInfo).
        if (!GlobalVars.userName.isNullOrEmpty()) {
            editTextName.hint = GlobalVars.userName
        }

        // Runs on every edit of the name field. It keeps `newName` equal to the field text, minus
        // a trailing invalid character.
        editTextName.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                newName = s?.toString() ?: ""

                // strip a typed character that is not allowed in a name
                if (!s.isNullOrBlank() && count > 0) {
                    // For example, typing "Ann$" ends in '$', which is in `invalidChars`, so the
                    // field is rewritten to "Ann" and `newName` becomes "Ann".
                    val last = s[s.lastIndex]
                    val isCharInvalid = invalidChars.contains(last.toString())

                    if (isCharInvalid) {
                        val newEdit = s.dropLast(1).toString()
                        // Clearing and then appending re-enters this watcher twice: first with
                        // empty text, then with `newEdit`. Appending leaves the cursor at the end
                        // of the text.
                        editTextName.setText("")
                        editTextName.append(newEdit)
                        newName = newEdit
                    }
                }
            }
        })

        // email label + error arrow container
        changeMailLabelContainer = findViewById(R.id.change_email_label_container)
        layoutFunctions.setViewHeight(changeMailLabelContainer,24)
        layoutFunctions.setMargins(this,changeMailLabelContainer,16,16,16,0)

        // email error arrow
        emailErrArrow = findViewById(R.id.change_email_label_arrow)
        layoutFunctions.setViewDimens(this,emailErrArrow,24,16)
        layoutFunctions.setMargins(this,emailErrArrow,0,0,8,0)

        editTextEmail = findViewById(R.id.edit_text_change_mail)
        layoutFunctions.setViewHeight(editTextEmail,32)
        layoutFunctions.setMargins(this,editTextEmail,16,0,64,0)

        if (!GlobalVars.userEmail.isNullOrEmpty()) {
            editTextEmail.hint = GlobalVars.userEmail
        }

        // Runs on every edit of the email field. It updates `isEmailValid` and `email`, resets
        // both labels when the two addresses match, and may hide the keyboard.
        editTextEmail.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A blank field marks the address invalid but sets the label to its normal look.
                // The red error look appears only when save is pressed.
                if (s.isNullOrBlank()) {
                    isEmailValid = false
                    emailLabelFormat(true)
                } else {
                    // Validity is checked on the text as typed, before lowercasing. The
                    // `Patterns.EMAIL_ADDRESS` check does not depend on case.
                    isEmailValid = s.isEmailValid()
                    email = s.toString().toLowerCase(Locale.ENGLISH)

                    // remove a typed space
                    if (count == 1) {
                        val last = s[s.lastIndex].toString()

                        if (last == " ") {
                            val newEdit = s.dropLast(1).toString()
                            // The rewrite calls this watcher again: first with blank text, then
                            // with the trimmed text. `email` and `isEmailValid` end up matching
                            // the trimmed text.
                            editTextEmail.setText("")
                            editTextEmail.append(newEdit)
                        }
                    }
                }

                // A match only clears the error look. A mismatch leaves the labels as they were
                // until the next save.
                if (email == retypedEmail) {
                    emailLabelFormat(true)
                    retypeEmailLabelFormat(true)
                }

                validCustomerInfoListener()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        changeRetypeMailLabelContainer = findViewById(R.id.change_retype_email_label_container)
        layoutFunctions.setViewHeight(changeRetypeMailLabelContainer,24)
        layoutFunctions.setMargins(this,changeRetypeMailLabelContainer,16,16,16,0)

        // retype email error arrow
        retypeEmailErrArrow = findViewById(R.id.change_retype_email_label_arrow)
        layoutFunctions.setViewDimens(this,retypeEmailErrArrow,24,16)
        layoutFunctions.setMargins(this,retypeEmailErrArrow,0,0,8,0)

        editTextEmailRetype = findViewById(R.id.edit_text_retype_mail)
        layoutFunctions.setViewHeight(editTextEmailRetype,32)
        layoutFunctions.setMargins(this,editTextEmailRetype,16,0,64,0)

        if (!GlobalVars.userEmail.isNullOrEmpty()) {
            editTextEmailRetype.hint = GlobalVars.userEmail
        }

        // Mirrors the email watcher for the confirmation field, writing `isRetypedEmailValid` and
        // `retypedEmail`. The empty test here uses `isNullOrEmpty` rather than `isNullOrBlank`.
        editTextEmailRetype.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    isRetypedEmailValid = false
                    retypeEmailLabelFormat(true)
                } else {
                    isRetypedEmailValid = s.isEmailValid()
                    retypedEmail = s.toString().toLowerCase(Locale.ENGLISH)

                    // remove a typed space
                    if (count == 1) {
                        val last = s[s.lastIndex].toString()

                        if (last == " ") {
                            val newEdit = s.dropLast(1).toString()
                            editTextEmailRetype.setText("")
                            editTextEmailRetype.append(newEdit)
                        }
                    }
                }

                if (email == retypedEmail) {
                    emailLabelFormat(true)
                    retypeEmailLabelFormat(true)
                }

                validCustomerInfoListener()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        exitChangeProfileButton = findViewById(R.id.exit_change_profile_button)

        layoutFunctions.setViewWidth(this,exitChangeProfileButton,64)
        layoutFunctions.setViewHeight(exitChangeProfileButton,64)
        layoutFunctions.setPadding(this,exitChangeProfileButton,20,20,20,20)

        exitChangeProfileButton.setOnClickListener {

            // Hides the keyboard before finishing, then plays the same slide transition used after
            // a successful save.
            layoutFunctions.hideKeyboard(this, currentFocus)
            // destroys active class
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        progressView = findViewById(R.id.change_profile_progress_view)
        progressBar = findViewById(R.id.change_profile_progress_bar)

        emailLabel = findViewById(R.id.change_mail_label)
        retypedEmailLabel = findViewById(R.id.retype_mail_label)

        changeProfileSaveBtn = findViewById(R.id.change_profile_save_button)

        layoutFunctions.setViewWidth(this,changeProfileSaveBtn,60)
        layoutFunctions.setViewHeight(changeProfileSaveBtn,32)
        layoutFunctions.setMargins(this,changeProfileSaveBtn,16,24,0,0)

        changeProfileSaveBtn.setOnClickListener {
            saveBtnAction()
        }

        // notification
        notificationPopUp= findViewById(R.id.change_profile_notification)

        notificationPopUp.notificationTitle.text = getString(R.string.change_profile_note_title)
        notificationPopUp.notificationMessage.text = getString(R.string.change_profile_note_message)

        // The notification's height is measured once here and used later as the distance to slide
        // it up after a save.
        notificationHeight = notificationPopUp.setUpHeights()

        // two button pop up
        twoButtonPopUp = findViewById(R.id.change_profile_two_button_popup)
    }

    /**
     * Marks every failing field red first, then proceeds only if all three checks pass. A failed
     * save leaves the overlay hidden.
     */
    private fun saveBtnAction() {
        if (!isEmailValid) {
            emailLabelFormat(false)
        }
        if (!isRetypedEmailValid) {
            retypeEmailLabelFormat(false)
        }
        if (email != retypedEmail) {
            emailLabelFormat(false)
            retypeEmailLabelFormat(false)
        }

        if (isEmailValid && isRetypedEmailValid && email == retypedEmail) {
            // The overlay stays visible while a request or popup is active. It is hidden again by
            // `doNothing` or after the success timeline.
            progressView.visibility = View.VISIBLE

            val skipAPI = SkipAPI()
            val isOnline = skipAPI.checkConnectivity(this)

            if (isOnline) {
                setCustomerInfo()
            } else {
                twoButtonPopUp.popupTitle.text = getString(R.string.no_network_title)
                twoButtonPopUp.popUpMessage.text = getString(R.string.no_network_message)
                twoButtonPopUp.rightButton.text = getString(R.string.no_network_btn)
                twoButtonPopUp.leftButton.text = getString(R.string.no_network_btn_left)

                popUpHeight = twoButtonPopUp.setUpHeights()

                // Right button retries the whole save, including validation and the connectivity
                // check. Left button only hides the overlay.
                twoButtonNotification(
                    {saveBtnAction()},
                    {doNothing()}
                )
            }
        }
    }

    /**
     * Declared as a member extension. Inside the watchers, `s.isEmailValid()` resolves to this
     * function, while `isEmailValid` without parentheses is the Boolean field.
     */
    fun CharSequence.isEmailValid(): Boolean {
        return !(TextUtils.isEmpty(this)) && (Patterns.EMAIL_ADDRESS.matcher(this).matches())
    }

    /**
     * Called after every email edit, so the keyboard closes as soon as both addresses are valid
     * and equal. It does not submit anything.
     */
    private fun validCustomerInfoListener() {
        if (isEmailValid && isRetypedEmailValid && email == retypedEmail) {
            layoutFunctions.hideKeyboard(this, currentFocus)
        }
    }

    /**
     * `true` gives the normal look (arrow gone, black label), and `false` gives the error look
     * (arrow shown, `nokColor` label). The retype variant below does the same for the second
     * field.
     */
    private fun emailLabelFormat(state: Boolean) {
        if (state) {
            emailErrArrow.visibility = View.GONE
            emailLabel.setTextColor(ContextCompat.getColor(this, R.color.black))
        } else if (!state) {
            emailErrArrow.visibility = View.VISIBLE
            emailLabel.setTextColor(ContextCompat.getColor(this, R.color.nokColor))
        }
    }

    private fun retypeEmailLabelFormat(state: Boolean) {
        if (state) {
            retypeEmailErrArrow.visibility = View.GONE
            retypedEmailLabel.setTextColor(ContextCompat.getColor(this, R.color.black))
        } else if (!state) {
            retypeEmailErrArrow.visibility = View.VISIBLE
            retypedEmailLabel.setTextColor(ContextCompat.getColor(this, R.color.nokColor))
        }
    }

    /**
     * Sends the change and handles the result. It is reached only from `saveBtnAction` after
     * validation, or from the retry button of the backend-error popup.
     */
    private fun setCustomerInfo() {
        // A blank name field keeps the current name, or an empty string if none is stored.
        if (newName.isBlank()) newName = GlobalVars.userName ?: ""
        scope.launch(provider.io) {
            // The 3-argument call resolves to the `setCustomerInfo` use-case property, not to this
            // no-argument method. It runs on the IO dispatcher, and the result is handled back on
            // main.
            val result = setCustomerInfo(GlobalVars.loggedInUser!!, email, newName)
            withContext(provider.main) {
                when (result) {
                    is Result.Success -> {
                        // The global values and stored preferences change only after the backend
                        // reports success. The same keys are written each time, overwriting the
                        // previous values.
                        GlobalVars.userEmail = email
                        GlobalVars.userName = newName

                        var preference = SharedPreference(this@ChangeProfileActivity)
                        preference.save("userEmailKey", GlobalVars.userEmail!!)
                        preference.save("userNameKey", GlobalVars.userName!!)

                        // Timeline: at 500 ms the spinner hides and the notification slides up
                        // over 300 ms. At 2500 ms it slides down, the overlay resets, and the
                        // activity finishes.
                        Handler().postDelayed({ // .5 seconds
                            progressBar.visibility = View.GONE
                            // pop up notification
                            val mAnimNotificationUp: ObjectAnimator = ObjectAnimator.ofFloat(notificationPopUp,"translationY",(-notificationHeight.toFloat()))
                            mAnimNotificationUp.interpolator = DecelerateInterpolator()
                            mAnimNotificationUp.duration = 300
                            mAnimNotificationUp.start()
                        },500)
                        Handler().postDelayed({ // 2.5 seconds
                            // pop down notification
                            val mAnimNotificationDown: ObjectAnimator = ObjectAnimator.ofFloat(notificationPopUp,"translationY",0.toFloat())
                            mAnimNotificationDown.interpolator = DecelerateInterpolator()
                            mAnimNotificationDown.duration = 300
                            mAnimNotificationDown.start()

                            // The spinner is made visible again inside the now-hidden overlay, so
                            // the next display of the overlay shows it spinning.
                            progressBar.visibility = View.VISIBLE
                            progressView.visibility = View.GONE
                            
                            // destroys active class
                            finish()
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                        },2500)
                    }
                    is Result.Error -> {
                        // The backend error is only printed. The user sees a popup that can retry
                        // the request without going through validation again.
                        println("setCustomerInfo error ${result.ex}")

                        twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
                        twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
                        twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
                        twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)

                        popUpHeight = twoButtonPopUp.setUpHeights()

                        twoButtonNotification(
                            {setCustomerInfo()},
                            {doNothing()}
                        )
                    }
                    else -> {
                        println("should not end up here")
                    }
                }
            }
        }
    }

    /**
     * onRightClick belongs to the right button and onLeftClick to the left. Each button removes its own
     * listener on first tap, so a double tap runs its action once. Listeners are set again on
     * every call. Timeline after a tap: the popup slides down over 250 ms, the spinner returns at
     * 250 ms, and the action runs at 1000 ms.
     */
    private fun twoButtonNotification(onRightClick: () -> Unit, onLeftClick: () -> Unit) {
        // The spinner is hidden while the popup is shown, but the overlay behind it stays visible.
        progressBar.visibility = View.GONE

        // Both listeners are replaced on each call, so only the actions from the latest call run.
        twoButtonPopUp.rightButton.setOnClickListener {

            twoButtonPopUp.rightButton.setOnClickListener(null)

            // pop down twoButtonPopUp
            val mAnim: ObjectAnimator = ObjectAnimator.ofFloat(twoButtonPopUp,"translationY",0.toFloat())
            mAnim.interpolator = DecelerateInterpolator()
            mAnim.duration = 250
            mAnim.start()

            Handler().postDelayed({ // .25 seconds
                progressBar.visibility = View.VISIBLE
            },250)
            Handler().postDelayed({ // 1 second
                onRightClick()
            },1000)
        }

        twoButtonPopUp.leftButton.setOnClickListener {

            twoButtonPopUp.leftButton.setOnClickListener(null)

            // pop down twoButtonPopUp
            val mAnim: ObjectAnimator = ObjectAnimator.ofFloat(twoButtonPopUp,"translationY",0.toFloat())
            mAnim.interpolator = DecelerateInterpolator()
            mAnim.duration = 250
            mAnim.start()

            Handler().postDelayed({ // .25 seconds
                progressBar.visibility = View.VISIBLE
            },250)
            Handler().postDelayed({ // 1 second
                onLeftClick()
            },1000)
        }

        // pop up twoButtonPopUp
        val mAnim: ObjectAnimator = ObjectAnimator.ofFloat(twoButtonPopUp,"translationY",(-popUpHeight.toFloat()))
        mAnim.interpolator = DecelerateInterpolator()
        mAnim.duration = 250
        mAnim.start()
    }

    /**
     * Left-button action: hides the overlay so the form can be used again. The spinner was already
     * made visible again by the button's 250 ms step.
     */
    private fun doNothing() {
        progressView.visibility = View.GONE
    }
}
