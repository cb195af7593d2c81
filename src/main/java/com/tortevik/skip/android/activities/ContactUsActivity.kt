/*
 * Shows a feedback form where the user checks one of two smiley checkboxes, writes a message and
 * sends both through a use case off the main thread. The checkbox and text listeners all feed into
 * contentListener, which decides whether the send button is enabled. The text listener also strips
 * a fixed set of characters as they arrive. A click shows a progress view and runs sendFeedback on
 * the io dispatcher, then returns to the main dispatcher to either reset the form and slide a
 * notification pop-up in and out, or hide the progress view and show a toast.
 */
package com.tortevik.skip.android.activities

import android.animation.ObjectAnimator
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.pop_up_views.NotificationPopUp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContactUsActivity : BaseActivity() {
    /**
     * Held in a var so that setLayoutId can change the value that getLayoutId returns.
     */
    private var layoutId = R.layout.activity_contact_us
    override fun getLayoutId(): Int = layoutId
    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }
    private lateinit var contactUsBackBtn: ImageButton
    private lateinit var contactUsTitle: TextView
    private lateinit var contactUsDescription: TextView
    private lateinit var contactUsMessageTitle: TextView
    private lateinit var contactUsTopicTitle: TextView
    private lateinit var contactUsSmileyContainer: RelativeLayout
    private lateinit var sadCheckBox: CheckBox
    private lateinit var sadCheckBoxText: TextView
    private lateinit var happyCheckBox: CheckBox
    private lateinit var happyCheckBoxText: TextView
    internal lateinit var messageEditText: EditText
    private lateinit var sendMessageBtn: RelativeLayout
    private lateinit var sendMessageBtnText: TextView
    private lateinit var sendOkPopUp: NotificationPopUp
    internal lateinit var progressView: RelativeLayout

    /**
     * Rating code sent with the message: "0" after the sad box is checked, "1" after the happy
     * one. It stays "" until a box is checked, and the send button cannot be enabled before then.
     */
    internal var feedbackToSend = ""


    /**
     * Each character in this string is removed from the message as it is typed or pasted; see the
     * text watcher below.
     */
    private val invalidChars = "*{}[]\$?/\\=\""

    private val layoutFunctions = LayoutFunctions()
    private var popUpHeight:Int = 0

    // Interactor Variables to load and save data
    private val job = SupervisorJob()
    internal val provider = Injection.provideCoroutinesDispatcherProvider()
    /**
     * Coroutines launched here start on the main dispatcher. The SupervisorJob keeps one failed
     * child from failing the scope, and cancelling it in onDestroy ends any send still pending.
     */
    internal val scope = CoroutineScope(provider.main + job)
    internal val sendFeedback = Injection.provideSendFeedbackUseCase()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        contactUsBackBtn = findViewById(R.id.contact_us_back_btn)
        layoutFunctions.setViewWidth(this, contactUsBackBtn, 64)
        layoutFunctions.setViewHeight(contactUsBackBtn, 64)
        layoutFunctions.setPadding(this, contactUsBackBtn, 20,20,20,20)
        contactUsBackBtn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                layoutFunctions.hideKeyboard(this@ContactUsActivity, this@ContactUsActivity.currentFocus)
                this@ContactUsActivity.finish()
            }

        })

        contactUsTitle = findViewById(R.id.contact_us_title)
        layoutFunctions.setViewHeight(contactUsTitle, 100)
        layoutFunctions.setMargins(this, contactUsTitle, 16, 64, 16, 0)


        contactUsDescription = findViewById(R.id.contact_us_description)
        layoutFunctions.setViewHeight(contactUsDescription, 72)
        layoutFunctions.setMargins(this, contactUsDescription, 16, 0, 16, 0)

        contactUsTopicTitle = findViewById(R.id.contact_us_topic_title)
        layoutFunctions.setViewHeight(contactUsTopicTitle, 32)
        layoutFunctions.setMargins(this, contactUsTopicTitle, 16, 32, 16, 0)

        contactUsSmileyContainer = findViewById(R.id.contact_us_smiley_container)

        sadCheckBox = findViewById(R.id.sad_feedback_checkbox)
        // Checking one box unchecks the other. That uncheck reaches the other listener with
        // isChecked false, which does nothing, so only the box just checked writes feedbackToSend.
        sadCheckBox.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    happyCheckBox.isChecked = false
                    feedbackToSend = "0"
                    contentListener()
                }
            }
        })
        sadCheckBoxText = findViewById(R.id.sad_text_label)
        happyCheckBox = findViewById(R.id.happy_feedback_checkbox)
        happyCheckBox.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    sadCheckBox.isChecked = false
                    feedbackToSend = "1"
                    contentListener()
                }
            }
        })
        happyCheckBoxText = findViewById(R.id.happy_text_label)

        contactUsMessageTitle = findViewById(R.id.contact_us_message_title)
        layoutFunctions.setViewHeight(contactUsMessageTitle, 32)
        layoutFunctions.setMargins(this, contactUsMessageTitle, 16, 24, 16, 0)

        messageEditText = findViewById(R.id.contact_us_message)
        layoutFunctions.setViewHeight(messageEditText, 220)
        layoutFunctions.setMargins(this, messageEditText, 16, 0, 16, 0)

        messageEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

                // count > 0 means characters were inserted. Deletions skip the scan but still
                // reach contentListener, so emptying the message disables the button.
                if (charSequence != null && count > 0) {
                    // Every character is checked, so a rejected one typed or pasted mid-text is
                    // stripped too. Resetting the text re-enters this listener, which then finds
                    // nothing to strip. Clearing then appending leaves the cursor at the end.
                    if (charSequence.any { invalidChars.contains(it) }) {
                        val newString = charSequence.filterNot { invalidChars.contains(it) }.toString()
                        messageEditText.setText("")
                        messageEditText.append(newString)
                    }
                }
                contentListener()
            }

        })

        sendMessageBtn = findViewById(R.id.contact_us_send_btn)
        layoutFunctions.setViewHeight(sendMessageBtn, 87)
        sendMessageBtnText = findViewById(R.id.contact_us_send_btn_text)
        // Starts disabled; only contentListener can enable it later.
        disableSendBtn()
        sendMessageBtn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // progressView is looked up further down in onCreate. That works because clicks
                // only arrive after onCreate returns.
                progressView.visibility = View.VISIBLE
                // Read here on the main thread; views may only be touched on the main dispatcher.
                val message = messageEditText.text.toString()
                scope.launch(provider.io) {
                    // The !! relies on enableSendBtn, which only enables the button while
                    // loggedInUser is neither null nor empty.
                    val resultOrError = sendFeedback(GlobalVars.loggedInUser!!, feedbackToSend, message, "1.2.7", "android", Build.VERSION.RELEASE)
                    // Switches back to the main dispatcher before any view is touched.
                    withContext(provider.main) {
                        when (resultOrError) {
                            is Result.Success -> {
                                feedbackSent()
                            }
                            is Result.Error -> {
                                println(resultOrError.ex)
                                println("sendFeedback failed")
                                // The message is kept, so the user can send it again.
                                progressView.visibility = View.GONE
                                layoutFunctions.displayToast(this@ContactUsActivity, getString(R.string.no_backend_response_message))
                            }
                        }
                    }
                }

            }

        })

        progressView = findViewById(R.id.progress_view_send_feedback)

        sendOkPopUp = findViewById(R.id.contact_us_ok_popup)
        sendOkPopUp.notificationTitle.text = getString(R.string.contact_us_note_title)
        sendOkPopUp.notificationMessage.text = getString(R.string.contact_us_note_message)
        // The height returned here is the distance feedbackSent slides the pop-up.
        popUpHeight = sendOkPopUp.setUpHeights()

    }

    private fun contentListener() {
        // Enables the send btn only when a smiley is checked and the message edit text has text, else disables it
        if (!happyCheckBox.isChecked && !sadCheckBox.isChecked) {
            disableSendBtn()
        } else if (messageEditText.text.isNotEmpty()) {
            enableSendBtn()
        } else {
            disableSendBtn()
        }
    }

    private fun disableSendBtn() {
        sendMessageBtn.alpha = 0.6f
        sendMessageBtnText.alpha = 0.6f
        sendMessageBtn.isEnabled = false
    }

    private fun enableSendBtn() {
        // With no logged-in user the button stays disabled even when the form is complete.
        if (!GlobalVars.loggedInUser.isNullOrEmpty()) {
            sendMessageBtn.alpha = 1.0f
            sendMessageBtnText.alpha = 1.0f
            sendMessageBtn.isEnabled = true
        }
    }

    internal fun feedbackSent() {

        // Clear data and show popup dialog to user to notify user that the data has been sent
        progressView.visibility = View.GONE
        // Unchecking both boxes fires their listeners with false, which do nothing. The setText
        // below then fires the text watcher with count 0, and its contentListener call finds no
        // box checked and disables the send button.
        sadCheckBox.isChecked = false
        happyCheckBox.isChecked = false
        messageEditText.setText("")

        // Slides the pop-up up by its own height over 250 ms; for example, a height of 300 gives
        // translationY -300.
        val animator = ObjectAnimator.ofFloat(sendOkPopUp, "translationY", -popUpHeight.toFloat())
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 250 // in milliseconds
        animator.start()

        // Runs on the thread that calls feedbackSent, which is the main thread here. 2000 ms after
        // the first slide starts, the pop-up slides back to 0, so it rests fully shown for about
        // 1750 ms.
        Handler().postDelayed({
           val animator = ObjectAnimator.ofFloat(sendOkPopUp, "translationY", 0f)
            animator.interpolator = DecelerateInterpolator()
            animator.duration = 250 // in milliseconds
            animator.start()
        }, 2000)



    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job means a send still pending never delivers its result to this
        // activity's views.
        job.cancel()
    }

}
