/*
 * Collects a card number, expiry and security code, typed or filled from a card.io camera scan,
 * and registers the card as a Stripe payment method. Three text watchers format each field as the
 * user types and set validity flags and values (validCardNum, validExpMonth, validExpYear,
 * validCvv, cardBrand). saveButtonClicked proceeds only when all three flags are true: it rebuilds
 * the bare number, builds a Stripe Card and hands the activity to a customer retrieval callback.
 * The internal steps saveCard, getFingerprint, attachCardToStp, uploadCardToBackend and
 * setCardToDefaultStp share pmId, fingerprint, idempotentKey and paymentMethodParams, and either
 * call Stripe or launch IO coroutines in scope. Popups slide in by translationY over a dimming
 * progressView, and onCreate must finish first because it binds every lateinit view and the Stripe
 * objects.
 */
package com.tortevik.skip.android.activities.profile

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.tortevik.skip.android.R
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.api.StpEphemeralKeyProvider
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.domain.GetCardFingerprintUseCase
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SetDefaultPMUseCase
import com.tortevik.skip.android.domain.UploadCardUseCase
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.globals.SharedPreference
import com.tortevik.skip.android.model.CustomCardModel
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.data.CoroutinesDispatcherProvider
import com.stripe.android.CustomerSession
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.StripeError
import com.stripe.android.model.Card
import com.stripe.android.model.Customer
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams

import io.card.payment.CardIOActivity
import io.card.payment.CreditCard

import java.util.UUID

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AddCardActivity: BaseActivity() {

    /**
     * getLayoutId returns this value and setLayoutId overwrites it; nothing else in this class
     * reads it.
     */
    private var layoutId = R.layout.activity_add_card

    override fun getLayoutId(): Int = layoutId

    override fun setLayoutId(layoutId: Int) {

        this.layoutId = layoutId

    }

    private lateinit var backToProfileButton: ImageButton
    private lateinit var addCardTitle: TextView
    private lateinit var cardTypeTitle: TextView
    private lateinit var privateCbBtn: RelativeLayout
    private lateinit var privateCbLabel: TextView
    private lateinit var companyCbBtn: RelativeLayout
    private lateinit var companyCbLabel: TextView
    private lateinit var privateCardCheckBox: CheckBox
    private lateinit var companyCardCheckBox: CheckBox
    private lateinit var cardNumberLabelContainer: RelativeLayout
    private lateinit var cardNumberErrorArrow: ImageView
    private lateinit var cardNumberLabel: TextView
    private lateinit var cardExpLabelContainer: RelativeLayout
    private lateinit var cardExpErrorArrow: ImageView
    private lateinit var cardExpLabel: TextView
    private lateinit var cardSecLabelContainer: RelativeLayout
    private lateinit var cardSecErrorArrow: ImageView
    private lateinit var cardSecLabel: TextView
    internal lateinit var twoButtonPopUpYellow: TwoButtonPopUp
    private lateinit var twoButtonPopUpRed: TwoButtonPopUp
    private lateinit var permissionPopUp: OneButtonPopUp
    internal lateinit var oneButtonPopUp: OneButtonPopUp
    private lateinit var registerCardIcon: ImageView
    private lateinit var registerCardNumber: EditText
    private lateinit var registerCardExp: EditText
    private lateinit var registerCardSecCode: EditText
    private lateinit var cameraButton: ImageButton
    private lateinit var progressView: RelativeLayout
    internal lateinit var progressBar: ProgressBar
    private lateinit var saveCardButton: TextView
    private lateinit var saveCardBtnContainer: RelativeLayout
    private lateinit var stripeDescription: TextView
    private lateinit var stripeTermsBtn: TextView
    private lateinit var cardNumLayout: RelativeLayout
    private lateinit var defaultCardCbContainer: RelativeLayout
    private lateinit var defaultCardCheckbox: CheckBox
    private lateinit var defaultCardText: TextView
    /**
     * Height of the red cancel popup, measured once in onCreate; popUp(true) slides the popup up
     * by exactly this amount, so a later layout change to that popup needs a new measurement here.
     */
    private var popUpHeight: Float = 0f

    /**
     * Validity flags are written by the three text watchers and by the scan result.
     * saveButtonClicked continues only when number, expiry and CVV are all true.
     * isCardNumTypeValid only says the first digit maps to a known brand, and isCardExpMonthValid
     * only says the first two expiry characters form a month up to 12.
     */
    private var isCardNumValid: Boolean = false
    private var isCardNumTypeValid: Boolean = false
    private var isCardExpValid: Boolean = false
    private var isCardExpMonthValid: Boolean = false
    private var isCardCvvValid: Boolean = false

    /**
     * Keeps the spaced display form, e.g. "4242 4242 4242 4242" (19 chars) or "3782 822463 10005"
     * (17 chars). saveButtonClicked removes the spaces by fixed offsets, so these exact layouts
     * must hold.
     */
    internal var validCardNum: String = ""
    private var validCvv: String = ""
    /**
     * Parsed from the MM/YY text, e.g. "07/26" gives month 7 and year 26; cardSavedFinished copies
     * both into the stored card model.
     */
    internal var validExpMonth: Int = 0
    internal var validExpYear: Int = 0

    //cardIO scan temp variables
    val MY_SCAN_REQUEST_CODE = 123

    private val layoutFunctions: LayoutFunctions =  LayoutFunctions()

    /**
     * Holds "visa", "mastercard", "amex" or stays empty. It is set by the number watcher or
     * validateCardType and read by the CVV watcher, the amex offset choice in saveButtonClicked
     * and cardSavedFinished.
     */
    internal var cardBrand: String = ""
    /**
     * String flag "yes" or "no", toggled by the default checkbox and forced to "yes" in
     * uploadCardToBackend when no cards exist yet.
     */
    internal var isCardDefault: String = "no"
    /**
     * Either "private" or "company", switched by the two mutually exclusive checkboxes and stored
     * with the card in cardSavedFinished.
     */
    internal var cardType: String = "private"
    /**
     * No method of this class assigns pmId or fingerprint; attachCardToStp reads pmId, and
     * cardSavedFinished stores both in the new card model.
     */
    internal var pmId: String = ""
    internal var fingerprint: String = ""

    private lateinit var stpAPIClient: Stripe
    internal lateinit var thisCustomer: Customer
    private lateinit var customerContext: CustomerSession
    internal val networkFunctions: SkipAPI = SkipAPI()
    /**
     * Passed with createPaymentMethod so that a repeated request with the same key is treated by
     * Stripe as the same request. attachCardToStp's error path replaces it with a new UUID, so the
     * next attempt counts as a fresh request.
     */
    internal var idempotentKey: String = ""

    /**
     * With a SupervisorJob one failing child coroutine does not cancel the others launched in
     * scope.
     */
    private val job: CompletableJob = SupervisorJob()
    internal val provider: CoroutinesDispatcherProvider = Injection.provideCoroutinesDispatcherProvider()
    /**
     * The scope's default dispatcher is provider.main; every launch in this class overrides it
     * with provider.io.
     */
    private val scope = CoroutineScope(provider.main + job)
    internal val getFingerprint: GetCardFingerprintUseCase = Injection.provideGetCardFingerprintUseCase()
    internal val uploadCard: UploadCardUseCase = Injection.provideUploadCardUseCase()
    internal val setDefaultPM: SetDefaultPMUseCase = Injection.provideSetDefaultPMUseCase()

    companion object {
        // Matched in onRequestPermissionsResult against the camera request made from
        // askForCamPermission.
        private const val CAMERA_PERMISSION_REQUEST_CODE = 100     // cardIo
    }

    /**
     * Built in saveButtonClicked before the customer retrieval starts and read by saveCard, so
     * saveCard must not run before a save click has passed validation or this lateinit field is
     * unset.
     */
    private lateinit var paymentMethodParams: PaymentMethodCreateParams

    /**
     * Binds and sizes each view, wires every listener and initialises Stripe. The number watcher
     * uses registerCardExp and registerCardSecCode, which are bound further down; that works
     * because watchers only run on text changes, which come after this method returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backToProfileButton = findViewById(R.id.add_card_back_btn)
        layoutFunctions.setViewWidth(this, backToProfileButton, 64)
        layoutFunctions.setViewHeight(backToProfileButton, 64)
        layoutFunctions.setPadding(this, backToProfileButton, 20, 20, 20, 20)

        backToProfileButton.setOnClickListener {
            backButtonPressed()
        }
        addCardTitle = findViewById(R.id.add_card_title)
        layoutFunctions.setViewHeight(addCardTitle, 150)
        layoutFunctions.setMargins(this, addCardTitle, 16, 64, 16, 0)
        cardTypeTitle = findViewById(R.id.card_type_title)
        layoutFunctions.setViewHeight(cardTypeTitle, 24)
        layoutFunctions.setMargins(this, cardTypeTitle, 16, 16, 16, 0)

        // Private card type
        privateCbBtn = findViewById(R.id.private_check_box_container)
        layoutFunctions.setViewWidth(this, privateCbBtn, 100)
        layoutFunctions.setMargins(this, privateCbBtn, 16, 8, 16, 0)
        // Tapping the container checks the box; the checkbox listener below then clears the other
        // box and sets cardType.
        privateCbBtn.setOnClickListener{
            privateCardCheckBox.isChecked = true
        }
        privateCardCheckBox = findViewById(R.id.private_card_checkbox)
        // Private is the default, matching cardType's initial value. It is set before the listener
        // is attached, so this first check does not trigger the listener.
        privateCardCheckBox.isChecked = true
        // Only the checked transition acts. When this listener unchecks the company box, the
        // company listener sees isChecked false and does nothing, so the two listeners never call
        // each other in a loop.
        privateCardCheckBox.setOnCheckedChangeListener { _, isChecked -> if(isChecked){
            companyCardCheckBox.isChecked = false
            cardType = "private"
        } }
        privateCbLabel = findViewById(R.id.private_text_label)
        layoutFunctions.setViewWidth(this, privateCbLabel, 60)
        layoutFunctions.setMargins(this, privateCbLabel, 8, 0, 0, 0)

        // Company card type
        companyCbBtn = findViewById(R.id.company_check_box_container)
        layoutFunctions.setViewWidth(this, companyCbBtn, 100)
        layoutFunctions.setMargins(this, companyCbBtn, 16, 8, 16, 0)
        companyCbBtn.setOnClickListener{
            companyCardCheckBox.isChecked = true
        }
        companyCardCheckBox = findViewById(R.id.company_card_checkbox)
        // Mirror of the private listener: checking company unchecks private and sets cardType to
        // "company".
        companyCardCheckBox.setOnCheckedChangeListener { _, isChecked -> if(isChecked){
            privateCardCheckBox.isChecked = false
            cardType = "company"
        } }
        companyCbLabel = findViewById(R.id.company_text_label)
        layoutFunctions.setViewWidth(this, companyCbLabel, 60)
        layoutFunctions.setMargins(this, companyCbLabel, 8, 0, 0, 0)


        // Card number, expiry and security code labels
        cardNumberLabelContainer = findViewById(R.id.card_number_label_frame)
        layoutFunctions.setViewHeight(cardNumberLabelContainer, 22)
        layoutFunctions.setMargins(this, cardNumberLabelContainer, 16, 16, 16, 0)
        cardNumberErrorArrow = findViewById(R.id.card_number_arrow)
        layoutFunctions.setViewDimens(this, cardNumberErrorArrow, 24, 16)
        layoutFunctions.setMargins(this, cardNumberErrorArrow, 0, 0, 8, 0)
        cardNumberLabel = findViewById(R.id.card_number_label)

        cardExpLabelContainer = findViewById(R.id.card_exp_label_frame)
        layoutFunctions.setViewHeight(cardExpLabelContainer, 22)
        layoutFunctions.setMargins(this, cardExpLabelContainer, 16, 16, 16, 0)
        cardExpErrorArrow = findViewById(R.id.card_exp_arrow)
        layoutFunctions.setViewDimens(this, cardExpErrorArrow, 24, 16)
        layoutFunctions.setMargins(this, cardExpErrorArrow, 0, 0, 8, 0)
        cardExpLabel = findViewById(R.id.card_exp_label)

        cardSecLabelContainer = findViewById(R.id.card_sec_label_frame)
        layoutFunctions.setViewHeight(cardSecLabelContainer, 22)
        layoutFunctions.setMargins(this, cardSecLabelContainer, 16, 16, 16, 0)
        cardSecErrorArrow = findViewById(R.id.card_sec_arrow)
        layoutFunctions.setViewDimens(this, cardSecErrorArrow, 24, 16)
        layoutFunctions.setMargins(this, cardSecErrorArrow, 0, 0, 8, 0)
        cardSecLabel = findViewById(R.id.card_sec_label)

        progressView = findViewById(R.id.progress_view_add_card)
        progressBar = findViewById(R.id.progress_bar_add_card)

        twoButtonPopUpYellow = findViewById(R.id.addcard_two_button_popup_yellow)
        twoButtonPopUpRed = findViewById(R.id.addcard_two_button_popup_red)
        twoButtonPopUpRed.popupTitle.text = getString(R.string.add_card_cancel_title)
        twoButtonPopUpRed.popUpMessage.text = getString(R.string.add_card_cancel_message)
        twoButtonPopUpRed.rightButton.text = getString(R.string.add_card_cancel_right_button)
        twoButtonPopUpRed.leftButton.text = getString(R.string.add_card_cancel_left_button)
        // Measured once; popUp(true) slides up by this height and popUp(false) returns to
        // translation 0.
        popUpHeight = twoButtonPopUpRed.setUpHeights().toFloat()
        // Left button saves and slides the popup down. Right button discards and closes.
        // Each button is tinted while pressed and reset in popUp(true).
        twoButtonPopUpRed.leftButton.setOnClickListener{
            // Save path: the button is tinted while pressed, then saveButtonClicked runs full
            // validation. An incomplete form therefore only marks the missing labels, while the
            // popup still slides away.
            twoButtonPopUpRed.leftButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_palette_red_op30))
            saveButtonClicked()
            popUp(false)
        }
        // Discard path: hides the popup and closes with the same slide transition that
        // backButtonPressed uses for an empty form.
        twoButtonPopUpRed.rightButton.setOnClickListener{
            twoButtonPopUpRed.rightButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_palette_red_op30))
            popUp(false)
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        permissionPopUp = findViewById(R.id.camera_permission_popup)
        oneButtonPopUp = findViewById(R.id.addcard_one_button_popup)

        defaultCardCbContainer = findViewById(R.id.default_card_check_box_container)
        layoutFunctions.setViewWidth(this, defaultCardCbContainer, 130)
        layoutFunctions.setViewHeight(defaultCardCbContainer, 32)
        layoutFunctions.setMargins(this, defaultCardCbContainer, 16, 24, 0, 0)

        // With no stored cards, uploadCardToBackend makes the new card default anyway, so the
        // choice is hidden.
        if(GlobalVars.myCards.isEmpty()){
            defaultCardCbContainer.visibility = View.GONE
        }

        defaultCardCheckbox = findViewById(R.id.default_card_checkbox)
        // A container tap flips the box; the checkbox listener below turns the state into "yes" or
        // "no".
        defaultCardCbContainer.setOnClickListener{
            defaultCardCheckbox.isChecked = !defaultCardCheckbox.isChecked
        }
        defaultCardCheckbox.setOnCheckedChangeListener { _, isChecked ->
            isCardDefault = when(isChecked){
                true -> "yes"
                false -> "no"
            }
        }
        defaultCardText = findViewById(R.id.default_card_text)
        layoutFunctions.setMargins(this, defaultCardText, 8, 0, 0, 0)

        // cardNumberFrame
        registerCardIcon = findViewById(R.id.register_card_icon)
        layoutFunctions.setViewDimens(this, registerCardIcon, 32, 32)
        layoutFunctions.setMargins(this, registerCardIcon, 0, 0, 8, 0)

        cardNumLayout = findViewById(R.id.editTextWithButton)
        layoutFunctions.setViewHeight(cardNumLayout, 32)
        layoutFunctions.setMargins(this, cardNumLayout, 16, 0, 16, 0)


        registerCardNumber = findViewById(R.id.register_card_number)
        layoutFunctions.setMargins(this, registerCardNumber, 0, 0, 8, 0)
        // Reformats the number on each change: strips spaces, picks the brand from the first
        // digit, re-inserts spaces in that brand's grouping, restores the caret, and marks the
        // number valid once the full length is reached.
        registerCardNumber.addTextChangedListener(object : TextWatcher {
            // Re-entry guard. Each setText inside this method runs onTextChanged again; while
            // mBlock is true the nested call stops after the length trim.
            var mBlock = false
            val separator = ' '
            // Maximum formatted length: 19 for 16 digits plus 3 spaces, 17 for 15 amex digits plus
            // 2 spaces.
            var numLength = 19

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Cleared on every change; only the completion check at the end sets it back to
                // true.
                isCardNumValid = false
                if(s.isNullOrEmpty()){
                    registerCardIcon.setImageResource(R.mipmap.skip_credit_card)
                    cardNumberLabelFormat("ok")
                } else {
                    // Overflow is trimmed, e.g. 21 chars with numLength 19 drops the last 2. This
                    // setText runs the watcher again before the outer call goes on.
                    if(s.length>numLength){
                        val i = s.length - numLength
                        registerCardNumber.setText(s.toString().dropLast(i))
                    }
                    // Nested calls caused by the setText below stop here, so formatting runs once
                    // per user edit.
                    if(mBlock) return
                    var cursorPosition = registerCardNumber.selectionStart // current cursor position
                    // Digits only, e.g. "4242 42" becomes "424242"; the loop below rebuilds the
                    // spacing from scratch.
                    val cardNum: String = registerCardNumber.text.toString().replace("$separator", "") //remove separators from the card number
                    var newCardNum: String = ""

                    // step the cursor back over a separator when a char was deleted
                    if(before >0){
                        // On a deletion the caret is moved back over a space on its left, so after
                        // reformatting it stays ahead of the separator instead of behind it.
                        if(cursorPosition > 0) {
                            if (registerCardNumber.text.toString()[cursorPosition - 1] == separator) cursorPosition--
                        }
                    }

                    // Set before the setText below so the nested watcher call returns early.
                    mBlock = true
                    var i = 0

                    // Rebuilds the text one digit at a time, adding a space before the digit at
                    // index i whenever the brand's grouping calls for one. The brand branch
                    // depends only on s.first(), so it is the same on each pass and its icon, hint
                    // and filter settings are simply repeated.
                    for(char in cardNum) {
                        // the first digit decides the card brand and the grouping
                        when (s.first()) {
                            '4' -> {
                                registerCardIcon.setImageResource(R.mipmap.skip_visa)
                                cardBrand = "visa"
                                registerCardSecCode.hint = "123"
                                registerCardSecCode.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
                                isCardNumTypeValid = true
                                cardNumberLabelFormat("ok")
                                numLength = 19
                                // Groups of four: a space goes before indexes 4, 8 and 12, e.g.
                                // "4242424242424242" becomes "4242 4242 4242 4242".
                                if(i>0) {
                                    if (i % 4 == 0) {
                                        newCardNum += separator
                                    }
                                }

                            }
                            '5' -> {
                                registerCardIcon.setImageResource(R.mipmap.skip_mastercard)
                                cardBrand = "mastercard"
                                registerCardSecCode.hint = "123"
                                registerCardSecCode.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
                                isCardNumTypeValid = true
                                cardNumberLabelFormat("ok")
                                numLength = 19
                                if(i>0) {
                                    if (i % 4 == 0) {
                                        newCardNum += separator
                                    }
                                }
                            }
                            '3' -> {
                                registerCardIcon.setImageResource(R.mipmap.skip_amex)
                                cardBrand = "amex"
                                registerCardSecCode.hint = "1234"
                                registerCardSecCode.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4))
                                isCardNumTypeValid = true
                                cardNumberLabelFormat("ok")
                                numLength = 17
                                // Amex 4-6-5 grouping: spaces go before indexes 4 and 10, e.g.
                                // "378282246310005" becomes "3782 822463 10005".
                                if (i == 4 || i == 10 || i == 15) {
                                    newCardNum += separator
                                }
                            }
                            else -> {
                                // Unknown first digit: the label turns invalid, cardBrand keeps
                                // whatever value it had before, and the digits are appended with
                                // no separators.
                                isCardNumTypeValid = false
                                cardNumberLabelFormat("invalid")
                                numLength = 19
                            }
                        }
                        // The digit is appended after any separator, so the space always comes
                        // first at a group boundary.
                        newCardNum += char

                        // The length filter follows the brand, so typing stops at 19 characters,
                        // or 17 for amex.
                        registerCardNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(numLength))

                        i++
                    }
                    // set the temp text we have created to text view
                    registerCardNumber.setText(newCardNum)
                    // a typed space is dropped, so the text can be shorter than the cursor position
                    cursorPosition = minOf(cursorPosition, newCardNum.length)

                    // move the cursor to the right position
                    if (before == 0 && registerCardNumber.length() < numLength) {
                        // When adding text and the caret now sits just after an inserted space, it
                        // is moved past it. Example: typing 5 after "4242" gives s "42425" with
                        // the caret at 5; the new text is "4242 5", index 4 is a space, so the
                        // caret moves to 6.
                        if (1 <= cursorPosition &&
                                numLength > cursorPosition &&
                                registerCardNumber.text.toString().get(cursorPosition - 1) == separator
                        ) {
                            cursorPosition++
                        }
                    }
                    // The caret is restored after setText, which would otherwise have reset it.
                    registerCardNumber.setSelection(cursorPosition)
                    mBlock = false


                    // The number is complete only at full length for a known brand, e.g. 19 chars
                    // for a number starting with 4. validCardNum keeps the spaced form, and focus
                    // moves on to the expiry field.
                    if (registerCardNumber.length()==numLength && isCardNumTypeValid){
                        isCardNumValid = true
                        validCardNum = registerCardNumber.text.toString()
                        // Activate card exp number entry
                        registerCardExp.requestFocus()
                        registerCardExp.setCursorVisible(true)
                        validCardInfoListener()
                    }
                }
            }
        })

        registerCardExp = findViewById(R.id.register_card_exp)
        layoutFunctions.setViewHeight(registerCardExp, 32)
        layoutFunctions.setMargins(this, registerCardExp, 16, 0, 16, 0)
        // Works in afterTextChanged so it can edit the Editable in place. Each delete, insert or
        // replace below runs this method again on the new text, and the checks are ordered so
        // those nested runs end in a stable state.
        registerCardExp.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Cleared on every change; only the five-character check at the end sets it again.
                isCardExpValid = false
                if(s.isNullOrEmpty()){
                    cardExpLabelFormat("ok")
                } else {
                    // Runs when the length is a multiple of 3. A '/' typed at the end is removed,
                    // e.g. "07/" becomes "07". A digit typed in third place gets a '/' put before
                    // it, e.g. "072" becomes "07/2".
                    if (s.length % 3 == 0) {
                        val c: Char = s[s.length - 1]
                        if ('/' == c) {
                            s.delete(s.length - 1, s.length)
                        }
                        // insert '/' between month and year
                        if (Character.isDigit(c) &&
                                TextUtils.split(s.toString(), "/").size <= 2
                        ) {
                            s.insert(s.length - 1, "/")
                        }
                    }

                    //format input for valid expiry month numbers
                    if(s.length == 1) {
                        // A single character counts as a possible month for now; the two-character
                        // check below decides.
                        isCardExpMonthValid = true
                        cardExpLabelFormat("ok")
                        // A first digit above 1 can only start a month 2 to 9, so it is padded,
                        // e.g. "5" becomes "05". The replace runs this method again at length 2.
                        if (s.toString().toInt() > 1) {
                            //a first digit above 1 is a single-digit month, pad it with 0
                            s.replace(0, 1,"0$s")
                        }
                    }
                    // The first two characters are read as the month. Anything above 12, e.g.
                    // "13", marks the label invalid and keeps the field from completing.
                    if(s.length >=2){
                        val monthInput = s.subSequence(0,2).toString().toInt()
                        if (monthInput <= 12){
                            isCardExpMonthValid = true
                        } else {
                            isCardExpMonthValid = false
                            cardExpLabelFormat("invalid")
                        }
                    }

                    // Five characters MM/YY with a good month complete the field. Month and year
                    // are read back from the field, e.g. "07/26" gives 7 and 26, and focus moves
                    // on to the security code.
                    if (s.length == 5 && isCardExpMonthValid){
                        isCardExpValid = true
                        cardExpLabelFormat("ok")
                        validExpMonth = registerCardExp.text.subSequence(0, 2).toString().toInt()
                        validExpYear = registerCardExp.text.subSequence(3, 5).toString().toInt()
                        // Activate security code entry
                        registerCardSecCode.requestFocus()
                        registerCardSecCode.setCursorVisible(true)
                        validCardInfoListener()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        registerCardSecCode = findViewById(R.id.register_card_sec)
        layoutFunctions.setViewHeight(registerCardSecCode, 32)
        layoutFunctions.setMargins(this, registerCardSecCode, 16, 0, 16, 0)
        registerCardSecCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                when {
                    // Emptying only clears validity. The label goes back to black only when a code
                    // is accepted, and it turns red only in saveButtonClicked.
                    s.isNullOrEmpty() -> {
                        isCardCvvValid = false
                    }
                    // A 3-digit code is accepted only for Visa or Mastercard, and a 4-digit code
                    // only for Amex. cardBrand comes from the number watcher, so codes typed
                    // before the number stay invalid.
                    s.length == 3 -> {
                        if(cardBrand == "visa" || cardBrand == "mastercard"){
                            isCardCvvValid = true
                            validCvv = registerCardSecCode.text.toString()
                            cardSecLabelFormat(true)
                            validCardInfoListener()
                        } else {
                            isCardCvvValid = false
                        }
                    }
                    s.length == 4 -> {
                        if(cardBrand=="amex"){
                            isCardCvvValid = true
                            validCvv = registerCardSecCode.text.toString()
                            cardSecLabelFormat(true)
                            validCardInfoListener()
                        } else {
                            isCardCvvValid = false

                        }
                    }
                    else -> {
                        isCardCvvValid = false
                    }
                }

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Open scanner button
        cameraButton = findViewById(R.id.camera_button)
        layoutFunctions.setViewDimens(this, cameraButton, 32, 24)

        // The keyboard is hidden before either the permission popup or the scanner appears.
        cameraButton.setOnClickListener{
            layoutFunctions.hideKeyboard(this, currentFocus)
            checkCameraPermission()
        }

        stripeDescription = findViewById(R.id.stripe_description)
        layoutFunctions.setViewHeight(stripeDescription, 100)
        layoutFunctions.setMargins(this, stripeDescription, 16, 24, 16, 0)
        stripeTermsBtn = findViewById(R.id.stripe_terms_btn)
        layoutFunctions.setViewHeight(stripeTermsBtn, 48)
        layoutFunctions.setMargins(this, stripeTermsBtn, 16, 8, 16, 8)
        stripeTermsBtn.setOnClickListener{
            var url: String = ""
            // Scans every link and keeps the address of the last entry whose description is
            // "stripe_checkout_terms".
            for(i in 0 until GlobalVars.myUrlLinks.size){
                if(GlobalVars.myUrlLinks[i].linkDescription == "stripe_checkout_terms"){
                    url = GlobalVars.myUrlLinks[i].linkUrl
                }
            }
            // the links may not have loaded yet; a view intent without an address has no handler
            if (url.isEmpty()) return@setOnClickListener

            // Opens the terms page in whatever app handles a view intent for that address.
            val intent: Intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }

        // ---------- STRIPE SETUPS ---------->>>>>
        // 1.  Payment configuration with the publishable key
        PaymentConfiguration.init(
                this,
                GlobalVars.publishableKey)

        // The key is read back from PaymentConfiguration after init, so the Stripe client uses the
        // same key that the configuration holds.
        val publishableKey = PaymentConfiguration.getInstance(this).publishableKey

        //2.  Customer session with an ephemeral key provider
        CustomerSession.initCustomerSession(this, StpEphemeralKeyProvider())
        // initCustomerSession must come before getInstance. customerContext is then used by
        // saveButtonClicked to retrieve the customer and by attachCardToStp.
        customerContext = CustomerSession.getInstance()

        //3.  Stripe API client
        stpAPIClient = Stripe(
                this,
                publishableKey
        )

        // <<<<<---------- STRIPE END ----------

        saveCardBtnContainer = findViewById(R.id.save_card_btn_container)
        layoutFunctions.setViewHeight(saveCardBtnContainer, 53)
        layoutFunctions.setMargins(this, saveCardBtnContainer, 16, 24, 16, 0)
        saveCardButton = findViewById(R.id.save_card_button)

        // Same entry point as the red popup's save button.
        saveCardButton.setOnClickListener{
            saveButtonClicked()
        }

        // Idempotency key for creating the payment method, prevents duplicate requests
        idempotentKey = UUID.randomUUID().toString()


    }

    /**
     * Handles only the camera request. A grant opens the scanner straight away; a denial only
     * logs, which leaves the form for manual entry.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {

            // An empty result array means the request was interrupted, so it is treated as not
            // granted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCardIO()
            } else {
                println("permission denied")
            }
        }
    }

    /**
     * Counts in shared preferences how often the camera popup was shown. A count of 0 becomes 1
     * and 1 becomes 2; at 2 it stays and directToSettings is set. From the third attempt on,
     * unless the system says a rationale should be shown, the popup sends the user to the app
     * settings instead of the system prompt. With the permission already granted the scanner opens
     * directly.
     */
    private fun checkCameraPermission() {
        if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED){
            permissionPopUp.popUpTitle.text = getString(R.string.cam_permission_title)
            permissionPopUp.popUpMessage.text = getString(R.string.cam_permission_description)
            permissionPopUp.popUpButton.text = getString(R.string.cam_permission_btn)
            // The system returns true after a plain denial and false once the user has chosen not
            // to be asked again or before any request, so true always allows the system prompt.
            val rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)
            var directToSettings = false
            val sharedPreference = SharedPreference(this)
            val camPermissionCount: Int = sharedPreference.getValueInt("camPermissionCountKey")
            if(camPermissionCount==0){
                sharedPreference.save("camPermissionCountKey", 1)
            } else if(camPermissionCount==1) {
                sharedPreference.save("camPermissionCountKey", 2)
            } else if(camPermissionCount==2) {
                directToSettings = true
            }
            if(!directToSettings || rationale){
                askForCamPermission(true)
            } else {
                permissionPopUp.popUpMessage.text = getString(R.string.cam_permission_later_description)
                askForCamPermission(false)
            }
        } else {
            openCardIO()
        }
    }

    /**
     * Hides the spinner and fades the dim layer from 0 to 0.7 while the permission popup slides up
     * by its measured height, both over 250 ms. The button then either asks the system for the
     * permission (direct) or opens this app's settings page. Both paths reverse the two animations
     * and hide the dim layer once the fade-out ends.
     */
    private fun askForCamPermission(direct: Boolean){
        progressBar.visibility = View.GONE
        progressView.alpha = 0f
        progressView.visibility = View.VISIBLE
        val height = permissionPopUp.setUpHeights()
        val popUpAnimator = ObjectAnimator.ofFloat(permissionPopUp, "translationY", -height.toFloat())
        val fadeAnimator = ValueAnimator.ofFloat(0.0f, 0.7f)

        fadeAnimator.addUpdateListener { updatedAnimation ->
            progressView.alpha = updatedAnimation.animatedValue as Float
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(popUpAnimator, fadeAnimator)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250
        animatorSet.start()

        // The listener is set again on every call, so the direct value from the latest call
        // decides what the button does.
        permissionPopUp.popUpButton.setOnClickListener{
            if(direct){
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
                popUpAnimator.reverse()
                fadeAnimator.reverse()
                fadeAnimator.addListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(p0: Animator?) {
                    }

                    override fun onAnimationEnd(p0: Animator?) {
                        progressView.visibility = View.GONE
                    }

                    override fun onAnimationCancel(p0: Animator?) {
                    }

                    override fun onAnimationStart(p0: Animator?) {
                    }
                })
            } else {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // A "package:" URI with this app's package name selects this app's details page in
                // the system settings.
                intent.data = Uri.parse("package:" + this.packageName)
                // With NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS the settings screen opens in
                // its own task and does not stay in history or recents after the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                startActivity(intent)
                popUpAnimator.reverse()
                fadeAnimator.reverse()
                fadeAnimator.addListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(p0: Animator?) {
                    }

                    override fun onAnimationEnd(p0: Animator?) {
                        progressView.visibility = View.GONE
                    }

                    override fun onAnimationCancel(p0: Animator?) {
                    }

                    override fun onAnimationStart(p0: Animator?) {
                    }
                })
            }
        }
    }

    /**
     * Marks each incomplete field, and only when all three flags are true shows the dimmed spinner
     * and goes on. Without a connection it offers the yellow popup, whose right button runs this
     * method again. With a connection it rebuilds the number without spaces, checks it with
     * Stripe's Card, and starts the customer retrieval.
     */
    internal fun saveButtonClicked(){
        if(!isCardNumValid) cardNumberLabelFormat("missing")
        if(!isCardExpValid) cardExpLabelFormat("missing")
        if(!isCardCvvValid) cardSecLabelFormat(false)
        if(isCardNumValid && isCardExpValid && isCardCvvValid) {
            progressBar.visibility = View.VISIBLE
            progressView.alpha = 0.7f
            progressView.visibility = View.VISIBLE
            // A fresh SkipAPI is created just for this check; networkFunctions is not used here.
            val networkConnectionAvailable: Boolean = SkipAPI().checkConnectivity(this)
            if(networkConnectionAvailable) {
                val validCardNumStp: String
                if (cardBrand == "amex") {
                    // Amex offsets follow the 4-6-5 layout: "3782 822463 10005" gives "3782" +
                    // "822463" + "10005" = "378282246310005".
                    validCardNumStp = validCardNum.subSequence(0, 4).toString() + validCardNum.subSequence(5, 11).toString() + validCardNum.subSequence(12, 17).toString()
                } else {
                    // Other brands follow the 4-4-4-4 layout: "4242 4242 4242 4242" gives 16
                    // digits by taking 0-4, 5-9, 10-14 and 15-19.
                    validCardNumStp = validCardNum.subSequence(0, 4).toString() + validCardNum.subSequence(5, 9).toString() + validCardNum.subSequence(10, 14).toString() + validCardNum.subSequence(15, 19).toString()
                }

                val card: Card = Card.create(validCardNumStp, validExpMonth, validExpYear, validCvv)
                // Only the number is checked here; expiry and CVC go to Stripe unchecked by this
                // method.
                val validNum: Boolean = card.validateNumber()

                if (validNum) {
                    val paymentMethodCard: PaymentMethodCreateParams.Card = card.toPaymentMethodParamsCard()
                    // Kept in a field because saveCard reads it later, after the customer
                    // retrieval has finished.
                    paymentMethodParams = PaymentMethodCreateParams.create(paymentMethodCard)

                    // Retrieve the Stripe customer, then create the payment method
                    customerContext.retrieveCurrentCustomer(CustomerRetrievalCallback(this))
                } else {
                    oneButtonPopUp.popUpTitle.text = getString(R.string.addcard_incorrect_number_title)
                    oneButtonPopUp.popUpMessage.text = getString(R.string.addcard_incorrect_number_message)
                    oneButtonPopUp.popUpButton.text = getString(R.string.addcard_card_failure_btn)
                    // The popup button only removes the dim layer, leaving the form as typed so
                    // the number can be corrected.
                    oneButtonNotification{ doNothing() }
                }
            } else {
                twoButtonPopUpYellow.popupTitle.text = getString(R.string.no_network_title)
                twoButtonPopUpYellow.popUpMessage.text = getString(R.string.no_network_message)
                twoButtonPopUpYellow.rightButton.text = getString(R.string.no_network_btn)
                twoButtonPopUpYellow.leftButton.text = getString(R.string.no_network_btn_left)
                // The right button retries the whole save; the left only removes the dim layer.
                twoButtonNotification({ saveButtonClicked() }, { doNothing() })
            }
        }
    }

    /**
     * Creates the payment method from paymentMethodParams with the current idempotentKey and hands
     * the result to CreatePaymentMethodCallback built with this activity. While the key is
     * unchanged, calling this again repeats the same request instead of creating a second payment
     * method.
     */
    internal fun saveCard(){
        // on success the new payment method is attached to the customer
        stpAPIClient.createPaymentMethod(
                paymentMethodParams,
                idempotentKey,
                callback = CreatePaymentMethodCallback(this)
        )
    }

    /**
     * Runs fetchFingerprint on the IO dispatcher inside scope; the call returns at once and
     * nothing is handed back to the caller.
     */
    internal fun getFingerprint() {
        scope.launch(provider.io){
            fetchFingerprint()
        }
    }

    /**
     * Attaches pmId to the session's customer. On success it moves on to uploadCardToBackend. On
     * failure it logs, renews idempotentKey and chooses a popup by the first digit of the error
     * code: 4 shows a one-button card error picked by Stripe's error code, 5 offers a retry
     * through saveCard, and any other code shows no popup. The error log is sent to the backend in
     * every case.
     */
    internal fun attachCardToStp() {
        // uploads the card once the payment method is attached
        customerContext.attachPaymentMethod(
            pmId,
            object : CustomerSession.PaymentMethodRetrievalListener {
                override fun onPaymentMethodRetrieved(paymentMethod: PaymentMethod) {
                    uploadCardToBackend()
                }

                override fun onError(errorCode: Int, errorMessage: String, stripeError: StripeError?) {
                    println(errorCode)
                    println(errorMessage)
                    println(stripeError?.code)
                    // Renewed before any retry, so the next createPaymentMethod from saveCard is a
                    // new request and not a replay of the earlier one.
                    idempotentKey = UUID.randomUUID().toString()
                    // The first character of the decimal code picks the class, e.g. 402 gives "4"
                    // and 503 gives "5".
                    when (errorCode.toString().take(1)) {
                        "4" -> {
                            // View changes from this callback are posted to the UI thread.
                            runOnUiThread {
                                when (stripeError?.code) {
                                    "incorrect_number" -> {
                                        oneButtonPopUp.popUpTitle.text = getString(R.string.addcard_incorrect_number_title)
                                        oneButtonPopUp.popUpMessage.text = getString(R.string.addcard_incorrect_number_message)
                                    }
                                    "expired_card" -> {
                                        oneButtonPopUp.popUpTitle.text = getString(R.string.addcard_card_expired_title)
                                        oneButtonPopUp.popUpMessage.text = getString(R.string.addcard_card_expired_message)
                                    }
                                    "incorrect_cvc" -> {
                                        oneButtonPopUp.popUpTitle.text = getString(R.string.addcard_incorrect_cvc_title)
                                        oneButtonPopUp.popUpMessage.text = getString(R.string.addcard_incorrect_cvc_message)
                                    }
                                    "card_declined" -> {
                                        oneButtonPopUp.popUpTitle.text = getString(R.string.addcard_card_declined_title)
                                        oneButtonPopUp.popUpMessage.text = getString(R.string.addcard_card_declined_message)
                                    }
                                    else -> {
                                        // Stripe codes not listed above reuse the declined texts.
                                        oneButtonPopUp.popUpTitle.text = getString(R.string.addcard_card_declined_title)
                                        oneButtonPopUp.popUpMessage.text = getString(R.string.addcard_card_declined_message)
                                    }
                                }
                                oneButtonPopUp.popUpButton.text = getString(R.string.addcard_card_failure_btn)
                                oneButtonNotification(::doNothing)
                            }
                        }
                        "5" -> {
                            runOnUiThread {
                                twoButtonPopUpYellow.popupTitle.text = getString(R.string.no_backend_response_title)
                                twoButtonPopUpYellow.popUpMessage.text = getString(R.string.no_backend_response_message)

                                twoButtonPopUpYellow.rightButton.text = getString(R.string.no_backend_response_btn)
                                twoButtonPopUpYellow.leftButton.text = getString(R.string.no_backend_response_btn_left)
                                // The right button retries from payment method creation with the
                                // new key; the left only clears the dim layer.
                                twoButtonNotification(::saveCard, ::doNothing)
                            }
                        }
                    }
                    // Sent for every failure, including codes that show no popup.
                    networkFunctions.logStpError("attachPaymentMethod failed - errorMessage: $errorMessage, stripeErrorCode: ${stripeError?.code ?: null}, customer: ${GlobalVars.loggedInUser}")
                }
            })
    }

    /**
     * The first card a user adds is always stored as default: with an empty GlobalVars.myCards,
     * isCardDefault becomes "yes" before uploadCardWork runs on the IO dispatcher.
     */
    internal fun uploadCardToBackend(){
        if (GlobalVars.myCards.isEmpty()) {
            isCardDefault = "yes"
        }

        scope.launch(provider.io){
            uploadCardWork()
        }
    }

    /**
     * Launches setCardToDefaultWork on the IO dispatcher inside scope and returns at once.
     */
    internal fun setCardToDefaultStp(){
        scope.launch(provider.io){
            setCardToDefaultWork()
        }
    }


    /**
     * Hides the spinner but keeps the dim layer, installs new listeners that wrap the two actions,
     * and slides the yellow popup up by its measured height over 250 ms. Each call replaces the
     * earlier listeners, so only the newest actions run.
     */
    internal fun twoButtonNotification(onRightClick: () -> Unit, onLeftClick: () -> Unit){
        progressBar.visibility = View.GONE
        // The activity is passed along with each action, so the listener classes can reach this
        // activity's popups and state.
        twoButtonPopUpYellow.rightButton.setOnClickListener(RightButtonClickListener(this, onRightClick))
        twoButtonPopUpYellow.leftButton.setOnClickListener(LeftButtonClickListener(this, onLeftClick))
        val height = twoButtonPopUpYellow.setUpHeights()

        val animator = ObjectAnimator.ofFloat(twoButtonPopUpYellow, "translationY", -height.toFloat())
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 250
        animator.start()
    }

    /**
     * Same slide-in as twoButtonNotification for the single-button popup, with one wrapped action
     * on its button.
     */
    internal fun oneButtonNotification(onClick: () -> Unit){
        progressBar.visibility = View.GONE
        val height = oneButtonPopUp.setUpHeights()
        val animator = ObjectAnimator.ofFloat(oneButtonPopUp, "translationY", -height.toFloat())
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 250
        animator.start()

        oneButtonPopUp.popUpButton.setOnClickListener(OneButtonClickListener(this, onClick))
    }

    /**
     * Slides the one-button popup back to translation 0 and shows the spinner again. progressView
     * is not changed here; doNothing is what hides that layer.
     */
    internal fun closeOneButtonPopup() {
        val animator = ObjectAnimator.ofFloat(oneButtonPopUp, "translationY", 0f)
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 250
        animator.start()
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Hides the dim layer. The popups use it as their cancel or acknowledge action so the form
     * becomes usable again.
     */
    internal fun doNothing() {
        progressView.visibility = View.GONE
    }

    /**
     * Chooses the next screen after a successful save from three global flags. With
     * addingProfileLater or onboarding it opens ProfileActivity. With addingCardLater it clears
     * that flag, adds the card to GlobalVars.myCards and returns to MainActivity. Otherwise it
     * just finishes. Only the addingCardLater path adds the card to myCards here.
     */
    internal fun cardSavedFinished(){
        if(!GlobalVars.addingProfileLater){
            if (GlobalVars.onboarding) {
                startActivity(Intent(this, ProfileActivity::class.java))
            } else {
                if(GlobalVars.addingCardLater){
                    GlobalVars.addingCardLater = false
                    // Only the last four characters of the spaced number are stored, e.g. "4242"
                    // from "4242 4242 4242 4242" or "0005" from "3782 822463 10005". The status is
                    // "active" and cardType comes from the checkboxes.
                    GlobalVars.myCards.add(CustomCardModel(cardBrand, validCardNum.takeLast(4), fingerprint, pmId, isCardDefault, validExpMonth, validExpYear, "active", cardType))
                    val intent = Intent(this, MainActivity::class.java)
                    // If MainActivity is already in the task, the activities above it, this one
                    // included, are cleared instead of a second copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                } else {
                    finish()
                }
            }
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        } else {
            // The profile path starts ProfileActivity without finishing this activity.
            this.startActivity(Intent(this, ProfileActivity::class.java))
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

    }

    /**
     * Leaves at once only when all three fields are empty; any typed text brings up the red popup
     * asking whether to save or discard.
     */
    private fun backButtonPressed() {
        layoutFunctions.hideKeyboard(this, currentFocus)
        if(registerCardNumber.text.length==0 && registerCardExp.text.length==0 && registerCardSecCode.text.length==0) {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        } else {
            popUp(true)
        }
    }

    /**
     * true resets both button tints, which the click handlers darken, and slides the popup up by
     * popUpHeight; false slides it back to 0. Both animations take 250 ms.
     */
    private fun popUp(state: Boolean){
        when(state) {
            true -> {
                twoButtonPopUpRed.leftButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_palette_red_base))
                twoButtonPopUpRed.rightButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_palette_red_base))
                val animator = ObjectAnimator.ofFloat(twoButtonPopUpRed, "translationY", -popUpHeight)
                animator.duration = 250
                animator.start()
            }
            false -> {
                val animator = ObjectAnimator.ofFloat(twoButtonPopUpRed, "translationY", 0f)
                animator.duration = 250
                animator.start()
            }
        }
    }

    /**
     * Launches the card.io scanner with expiry scanning on, with no CVV or postal code required,
     * manual entry and confirmation suppressed, and a custom overlay layout. The result comes back
     * in onActivityResult under MY_SCAN_REQUEST_CODE.
     */
    private fun openCardIO() {
        val scanIntent = Intent(this, CardIOActivity::class.java)

        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true)
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false)
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false)
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false)
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true)
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false)
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false)
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true)
        scanIntent.putExtra(CardIOActivity.EXTRA_LANGUAGE_OR_LOCALE, "sv")
        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_OVERLAY_LAYOUT_ID, R.layout.view_scan_card);
        scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, Color.WHITE);
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_INSTRUCTIONS, false)

        // MY_SCAN_REQUEST_CODE is only used within this activity.
        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE)
    }

    /**
     * Fills the form from a card.io result. setText on the number field runs the number watcher,
     * which reformats the number and may already mark it valid. validateCardType then sets the
     * brand and isCardNumValid from the first two digits. Only after that is the expiry filled.
     * Focus goes to the security code when the scanned expiry is valid, or to the expiry field
     * otherwise. A cancelled scan or one with no result only logs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == MY_SCAN_REQUEST_CODE) {
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                val scanResult: CreditCard? =
                        data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT)

                // Extract the card details from the scan result
                if (scanResult != null){
                    registerCardNumber.setText(scanResult.formattedCardNumber)
                    // The raw digit string is used here, not the formatted one, so the
                    // two-character prefix has no spaces in it.
                    if (validateCardType(scanResult.cardNumber.subSequence(0, 2))){
                        if (scanResult.isExpiryValid){
                            // Setting the expiry text runs the expiry watcher. isCardExpValid is
                            // then forced true after it. card.io gives a four-digit year; the field
                            // takes MM/YY.
                            registerCardExp.setText(resources.getString(R.string.order_sum_card_exp, scanResult.expiryMonth, scanResult.expiryYear % 100), TextView.BufferType.EDITABLE)
                            // Forced after setText because the scanned expiry is taken as valid
                            // whatever the watcher decided.
                            isCardExpValid = true
                            // Activate card exp security code entry
                            registerCardSecCode.requestFocus()
                            registerCardSecCode.setCursorVisible(true)
                        } else {
                            // With no usable scanned expiry the user types it, and the expiry
                            // watcher sets the flag later.
                            isCardExpValid = false
                            // Activate card exp entry
                            registerCardExp.requestFocus()
                            registerCardExp.setCursorVisible(true)
                        }
                        // The keyboard opens only when the scanned prefix was recognised; the
                        // field to type into next already has focus.
                        layoutFunctions.showKeyboard(this)
                    }
                }
            } else {
                println("no scan")
            }
        }
    }

    /**
     * Decides the brand from a two-character prefix: a first character '4' is Visa, 50 to 55 is
     * Mastercard, 34 or 37 is Amex. Anything else clears isCardNumValid and marks the label
     * invalid. isCardNumValid is set from the prefix alone, and the result is returned as well.
     */
    private fun validateCardType(cardType: CharSequence): Boolean{
        val MASTERCARD: List<String> = listOf("50", "51", "52", "53", "54", "55")
        val AMEX: List<String> = listOf("34", "37")


        // Only the first character is needed for Visa, so any prefix from "40" to "49" matches.
        if(cardType.first()=='4'){  // VISA
            registerCardIcon.setImageResource(R.mipmap.skip_visa)
            cardBrand = "visa"
            isCardNumValid = true
        } else if(MASTERCARD.contains(cardType)){
            registerCardIcon.setImageResource(R.mipmap.skip_mastercard)
            cardBrand = "mastercard"
            isCardNumValid = true
        } else if(AMEX.contains(cardType)){
            registerCardIcon.setImageResource(R.mipmap.skip_amex)
            cardBrand = "amex"
            isCardNumValid = true
        } else {
            isCardNumValid = false
            cardNumberLabelFormat("invalid")
        }
        return isCardNumValid
    }

    /**
     * Called by each watcher when its field completes; once all three flags are true the keyboard
     * is hidden, so whichever field is finished last closes it.
     */
    private fun validCardInfoListener(){
        if (isCardNumValid && isCardExpValid && isCardCvvValid) {
            // Hide keyboard
            layoutFunctions.hideKeyboard(this, currentFocus)
        }
    }

    /**
     * "invalid" shows the error text in red with the arrow, "missing" keeps the title but turns it
     * red with the arrow, and "ok" restores the title in black and hides the arrow. Any other
     * string changes nothing.
     */
    private fun cardNumberLabelFormat(state: String){
        when(state){
            "invalid" -> {
                cardNumberLabel.text = getString(R.string.addcard_card_number_error)
                cardNumberLabel.setTextColor(ContextCompat.getColor(this, R.color.nokColor))
                cardNumberErrorArrow.visibility = View.VISIBLE
            }
            "missing" -> {
                cardNumberLabel.text = getString(R.string.addcard_card_number_title)
                cardNumberLabel.setTextColor(ContextCompat.getColor(this, R.color.nokColor))
                cardNumberErrorArrow.visibility = View.VISIBLE
            }
            "ok" -> {
                cardNumberLabel.text = getString(R.string.addcard_card_number_title)
                cardNumberLabel.setTextColor(ContextCompat.getColor(this, R.color.black))
                cardNumberErrorArrow.visibility = View.GONE
            }
        }
    }

    /**
     * Same three states as cardNumberLabelFormat, applied to the expiry label and arrow.
     */
    private fun cardExpLabelFormat(state: String){
        when(state){
            "invalid" -> {
                cardExpLabel.text = getString(R.string.addcard_card_exp_error)
                cardExpLabel.setTextColor(ContextCompat.getColor(this, R.color.nokColor))
                cardExpErrorArrow.visibility = View.VISIBLE
            }
            "missing" -> {
                cardExpLabel.text = getString(R.string.addcard_card_exp_title)
                cardExpLabel.setTextColor(ContextCompat.getColor(this, R.color.nokColor))
                cardExpErrorArrow.visibility = View.VISIBLE
            }
            "ok" -> {
                cardExpLabel.text = getString(R.string.addcard_card_exp_title)
                cardExpLabel.setTextColor(ContextCompat.getColor(this, R.color.black))
                cardExpErrorArrow.visibility = View.GONE
            }
        }
    }

    /**
     * true restores black and hides the arrow; false turns the label red and shows it. The label
     * text itself is never changed.
     */
    private fun cardSecLabelFormat(state: Boolean){
        when(state){
            true -> {
                cardSecLabel.setTextColor(ContextCompat.getColor(this, R.color.black))
                cardSecErrorArrow.visibility = View.GONE
            }
            false -> {
                cardSecLabel.setTextColor(ContextCompat.getColor(this, R.color.nokColor))
                cardSecErrorArrow.visibility = View.VISIBLE
            }
        }
    }
}
