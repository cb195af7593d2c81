package com.tortevik.skip.android.activities.profile

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.View.VISIBLE
import android.view.animation.DecelerateInterpolator
import android.widget.ArrayAdapter
import androidx.core.app.ActivityCompat
import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.GlobalVars
import com.stripe.android.ApiResultCallback
import com.stripe.android.CustomerSession
import com.stripe.android.StripeError
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import kotlinx.android.synthetic.main.activity_addcard.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.UUID

class AddCardActivity : BaseActivity() {

    // Class Properties
    internal var idempotentKey: String = kotlin.Error().toString()

    override fun getContentViewId(): Int {
        return R.layout.activity_addcard
    }

    override fun getNavigationMenuItemId(): Int {
        return R.id.action_profile
    }

    override fun getTopBarTitle(): String {
        return getString(R.string.addcard_top_bar_title)
    }

    fun createPaymentMethod(cardParams: PaymentMethodCreateParams) {
        // Each create request gets a fresh key, so a new attempt is never treated by Stripe as a
        // repeat of an earlier one.
        idempotentKey = UUID.randomUUID().toString()
        val options = PaymentMethod.Builder()
            .build()
        PaymentMethod.create(cardParams, idempotentKey, options, object : ApiResultCallback<PaymentMethod> {
            override fun onError(e: Exception) {
                NetworkFunctions().suspendedLogError(e.message.toString())
                System.out.println(e.message)
                // The key is renewed after a failure so a retry is not answered with the failed
                // result.
                idempotentKey = UUID.randomUUID().toString()
                runOnUiThread {
                    oneButtonPopUp.popUpTitle.text = getString(R.string.addcard_server_error_title)
                    oneButtonPopUp.popUpMessage.text = getString(R.string.addcard_server_error_message)
                    oneButtonPopUp.popUpButton.text = getString(R.string.addcard_server_error_btn)
                    oneButtonNotification(::doNothing)
                }
                // Repeats until the session holds a non-error customer, then repeats until
                // getCustomer returns non-null, before refreshing.
                GlobalScope.launch(Dispatchers.IO) {
                    var customerToken = CustomerSession.getInstance().customer
                    var customer: Customer?
                    while (customerToken == null || customerToken.isError) {
                        customerToken = CustomerSession.getInstance().customer
                    }
                    customer = networkFunctions.getCustomer()
                    while (customer == null) {
                        customer = networkFunctions.getCustomer()
                    }
                    networkFunctions.refreshCustomer(customer)
                }
            }

            override fun onSuccess(result: PaymentMethod) {
                // A null id is passed on as an empty string.
                attachCardToStp(result.getId() ?: "")
            }
        })
    }

    private fun attachCardToStp(paymentMethodId: String) {
        idempotentKey = UUID.randomUUID().toString()
        val cardToAttach = StripeObject(id = paymentMethodId)
        // The card is added to the local customer before the attach call reports its result.
        GlobalVars.getLoggedInCustomer()?.addStripeObject(cardToAttach)
        CustomerSession.getInstance().attachPaymentMethod(paymentMethodId, object : CustomerSession.PaymentMethodRetrievalListener {
            override fun onError(errorCode: Int, errorMessage: String, stripeError: StripeError?) {
                println(errorCode)
                println(errorMessage)
                println(stripeError?.code)
                idempotentKey = UUID.randomUUID().toString()
                // Only the first digit of the code is used. 4xx errors show a card-specific
                // message, and 5xx errors offer a retry. Any other code shows no popup but is
                // still logged below.
                when (errorCode.toString().take(1)) {
                    "4" -> {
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
                            // Retrying calls saveCard, which reads the form fields again and sends
                            // a new create request.
                            twoButtonNotification(::saveCard, ::doNothing)
                        }
                    }
                }
                networkFunctions.logStpError("attachPaymentMethod failed - errorMessage: $errorMessage, stripeErrorCode: ${stripeError?.code ?: null}, customer: ${GlobalVars.loggedInUser}")
            }

            override fun onPaymentMethodRetrieved(paymentMethod: PaymentMethod) {
                uploadCardToBackend()
            }
        })
    }

    fun uploadCardToBackend() {
        startBillingsActivity()
    }

    private fun startBillingsActivity() {
        startActivity(Intent(this@AddCardActivity, BillingsActivity::class.java))
    }

    fun initializeIntentActivity() {
        setContentView(getContentViewId())
        setNavigationView(getNavigationMenuItemId())
        setupTopBar(topBarTitle)
        setupNavigationDrawer()
        setupProgressCircle()
        if (isUserLoggedIn()) {
            GlobalScope.launch(Dispatchers.IO) {
                var user = GlobalVars.getLoggedInUser()
                val customerToken = CustomerSession.getInstance().customer
                var uploadedToStripeId: String? = user?.customerId
                var customer: Customer?
                while (customerToken == null || customerToken.getId() != uploadedToStripeId || customerToken.isError) {
                    customer = networkFunctions.getCustomer()
                    while (customer == null) {
                        customer = networkFunctions.getCustomer()
                    }
                    networkFunctions.refreshCustomer(customer)
                    user = GlobalVars.getLoggedInUser()
                    uploadedToStripeId = user?.customerId
                }
            }
        }
        setButtons()

        // creates a drop down TextBox item for the Month picker
        var dropdown = card__Month
        // creates the array that holds all of the months
        val months = Array(12){i -> "${i+1}"}
        // sets up the drop down
        val dropdownAdapter = ArrayAdapter<String>(this, R.layout.layout_months_dropdown_item, months)
        dropdown.setAdapter(dropdownAdapter)
        // TYPE_NULL keeps the soft keyboard closed, so values come from the dropdown.
        dropdown.inputType = InputType.TYPE_NULL

        dropdown = card__Year
        // Ten choices starting with the current year. If the current year is Y, the list is Y
        // through Y+9.
        val colDates = Array(10){i -> (Calendar.getInstance().get(Calendar.YEAR).plus(i)).toString()}
        val yearArrayAdapter = ArrayAdapter<String>(this, R.layout.layout_months_dropdown_item, colDates)
        dropdown.setAdapter(yearArrayAdapter)
        dropdown.inputType = InputType.TYPE_NULL


    }

    override fun setButtons() {
        card__AddButton.setOnClickListener {
            dismissKeyboard(card__Month, card__Year, card__CVC, card__Name)
            // A null card does not equal false, so this branch fires only when a parsed card is
            // invalid.
            if (card__CardNumberView.card?.isValid == false) {
                card__CardNumberContainer.background = getDrawable(R.drawable.bg_colored_field_incorrect)
                oneButtonPopUp.popUpTitle.text = getString(R.string.addcard_incorrect_number_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.addcard_incorrect_number_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.addcard_card_failure_btn)
                oneButtonNotification(::doNothing)
            } else if (card__Month.text.isEmpty() || card__Year.text.isEmpty() || card__Month.text.length > 2) {
                card__ExpiryContainer.background = getDrawable(R.drawable.bg_colored_field_incorrect)
                oneButtonPopUp.popUpTitle.text = getString(R.string.addcard_incorrect_exp_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.addcard_incorrect_exp_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.addcard_expiry_failure_btn)
                oneButtonNotification(::doNothing)
            } else if (card__CVC.text.isEmpty() || card__CVC.text.length < 3) {
                card__CVCContainer.background = getDrawable(R.drawable.bg_colored_field_incorrect)
                oneButtonPopUp.popUpTitle.text = getString(R.string.addcard_incorrect_cvc_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.addcard_incorrect_cvc_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.addcard_cvc_failure_btn)
                oneButtonNotification(::doNothing)
            } else if (card__Name.text.isEmpty()) {
                card__NameContainer.background = getDrawable(R.drawable.bg_colored_field_incorrect)
                oneButtonPopUp.popUpTitle.text = getString(R.string.addcard_empty_name_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.addcard_empty_name_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.feesandpricing_okay_btn)
                oneButtonNotification(::doNothing)
            } else {
                card__CardNumberContainer.background = getDrawable(R.drawable.bg_colored_field)
                card__ExpiryContainer.background = getDrawable(R.drawable.bg_colored_field)
                card__CVCContainer.background = getDrawable(R.drawable.bg_colored_field)
                card__NameContainer.background = getDrawable(R.drawable.bg_colored_field)
                saveCard()
            }
        }

        navigateBack.setOnClickListener {
            startActivity(Intent(this@AddCardActivity, BillingsActivity::class.java))
        }

        card__CardNumberContainer.setOnClickListener {
            card__CardNumber.requestFocus()
        }

        card__CardNumber.addTextChangedListener(object : TextWatcher {
            private val TOTAL_SYMBOLS = 19 // size of pattern 0000-0000-0000-0000
            private val TOTAL_DIGITS = 16 // max numbers of digits in pattern: 0000 x 4
            private val DIVIDER_MODULO = 5 // means divider position is every 5th symbol beginning with 1
            private val DIVIDER_POSITION = DIVIDER_MODULO - 1 // means divider position is every 4th symbol beginning with 0
            private val DIVIDER = '-'

            override fun afterTextChanged(s: Editable?) {
                // Rebuilds the text only when it fails the layout check. For example, typing
                // "12345" becomes "1234-5". The rebuilt text passes the check, so the
                // afterTextChanged call that replace() triggers leaves it unchanged.
                if (!isInputCorrect(s!!, TOTAL_SYMBOLS, DIVIDER_MODULO, DIVIDER)) {
                    s.replace(0, s.length, buildCorrectString(getDigitArray(s, TOTAL_DIGITS), DIVIDER_POSITION, DIVIDER))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // This runs before the edit is applied, so the icon reflects the card as parsed
                // before this change.
                card__CardImage.setImageResource(card__CardNumberView.card?.getBrand()?.icon ?: getResId(R.drawable.ic_credit_card_black_24dp))
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            // Valid text is at most 19 characters, with '-' at indices 4, 9 and 14 and digits
            // everywhere else. This works on positions in the displayed text, hence modulo 5.
            private fun isInputCorrect(s: Editable, totalSymbols: Int, dividerModulo: Int, divider: Char): Boolean {
                var isCorrect = s.length <= totalSymbols // check size of entered string
                for (i in s.indices) { // chech that every element is right
                    isCorrect = if (i > 0 && (i + 1) % dividerModulo == 0) {
                        isCorrect and (divider == s[i])
                    } else {
                        isCorrect and Character.isDigit(s[i])
                    }
                }
                return isCorrect
            }

            // This works on digit indices rather than text positions, so a divider follows every
            // 4th digit (indices 3, 7 and 11). The size check stops a divider from following the
            // 16th digit.
            private fun buildCorrectString(digits: CharArray, dividerPosition: Int, divider: Char): String {
                val formatted = StringBuilder()
                for (i in digits.indices) {
                    if (digits[i].toInt() != 0) {
                        formatted.append(digits[i])
                        if (i > 0 && i < digits.size - 1 && (i + 1) % dividerPosition == 0) {
                            formatted.append(divider)
                        }
                    }
                }
                return formatted.toString()
            }

            private fun getDigitArray(s: Editable, size: Int): CharArray {
                val digits = CharArray(size)
                var index = 0
                var i = 0
                // At most 16 digits are kept, so any digits past the 16th in pasted text are
                // dropped. Non-digits are ignored.
                while (i < s.length && index < size) {
                    val current = s[i]
                    if (Character.isDigit(current)) {
                        digits[index] = current
                        index++
                    }
                    i++
                }
                return digits
            }
        })

        card__CVCView.setOnClickListener {
            card__CVC.requestFocus()
        }

        card__ExpiryView.setOnClickListener {
            card__Month.requestFocus()
        }

        card__ExpiryIcon.setOnClickListener {
            card__Month.requestFocus()
        }

        card__CVCContainer.setOnClickListener {
            card__CVC.requestFocus()
        }

        card__NameContainer.setOnClickListener {
            card__Name.requestFocus()
        }

        card__NameIcon.setOnClickListener {
            card__Name.requestFocus()
        }
    }

    fun askForCamPermission(direct: Boolean) {
        var locPermPopUpAnimator = ObjectAnimator()
        var blurViewAnimator = ValueAnimator()
        var animSet = AnimatorSet()
        // hides the permission pop-up and, if requested, asks for the camera permission afterwards
        permissionPopUp.popUpButton.setOnClickListener {
            // The listener is removed on the first tap, so further taps do not restart the
            // animation or repeat the request.
            permissionPopUp.popUpButton.setOnClickListener(null)
            locPermPopUpAnimator = ObjectAnimator.ofFloat(permissionPopUp, "translationY", 0.0F)
            blurViewAnimator = ValueAnimator.ofFloat(0.7F, 0.0F)
            blurViewAnimator.addUpdateListener { updatedAnimation ->
                progressView.alpha = updatedAnimation.animatedValue as Float
            }
            animSet = AnimatorSet()
            animSet.playTogether(locPermPopUpAnimator, blurViewAnimator)
            animSet.interpolator = DecelerateInterpolator()
            animSet.duration = 250
            animSet.start()
            if (direct) {
                // Waits 400 ms, longer than the 250 ms slide-out, so the system dialog appears
                // after the popup has gone. The request code is 100.
                Handler().postDelayed({
                    ActivityCompat.requestPermissions(this@AddCardActivity, arrayOf(Manifest.permission.CAMERA), 100)
                }, 400)
            }
            // Leaves the overlay hidden at alpha 0.7, ready for the next time it is shown.
            progressBar.visibility = View.VISIBLE
            progressView.alpha = 0.7F
            progressView.visibility = View.GONE
        }
    }

    fun doNothing(){}

    fun saveCard() {
        progressBar.show()
        progressView.visibility = VISIBLE
        progressView.alpha = 0.7F
        val null_cal = 0
        var year = card__Year.text.toString().toInt()
        // Years below 2000 are treated as two-digit years, so 27 becomes 2027.
        if (year < 2000) {
            year += 2000
        }
        val cardToSave = PaymentMethodCreateParams.createCard(
            PaymentMethodCreateParams.Card.Builder()
                .setNumber(card__CardNumberView.card?.number ?: null.toString())
                .setCvc(card__CVCView.card?.cvc ?: null.toString())
                .setExpiryMonth(card__MonthView.day?.month ?: null_cal)
                .setExpiryYear(year)
                .build(),
            PaymentMethod.BillingDetails.Builder()
                .setName(card__Name.text.toString())
                .build()
        )
        createPaymentMethod(cardToSave)
    }

}
