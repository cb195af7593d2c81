/*
 * Reaches the add-card screen from the main screen through the profile, after the user's saved
 * cards have loaded, and then types, scans or fills in a card and saves it. It checks how the
 * number and expiry are formatted, the brand icon, the card fields and default flags in the store
 * after a save, the refusal of a card whose fingerprint is already saved, the camera permission
 * pop-up, and the retry offered when the backend is down. The Stripe calls go to whatever endpoint
 * the test setup provides, as the stored fingerprints show.
 */
package com.tortevik.skip.android.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.Card
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.profile.AddCardActivity
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Adding a card from the profile: the form, Stripe's customer and payment method, the backend's fingerprint, upload and default. */
@RunWith(RobolectricTestRunner::class)
class AddCardTest {
    private val store get() = TestApp.store
    private val anna = "anna@example.com"

    @Before
    fun setUp() {
        TestApp.reset()
        TestApp.login(anna, "Anna Svensson")
    }

    private fun addCardScreen(): AddCardActivity {
        val main = TestApp.launch()
        main.findViewById<View>(R.id.my_profile_button).performClick()
        val profile = TestApp.next(main)
        // Waits for the saved cards before opening the form; the default check later relies on
        // that earlier card being listed first.
        TestApp.waitUntil("cards") { GlobalVars.myCards.isNotEmpty() }
        profile.findViewById<View>(R.id.add_card_button).performClick()
        return TestApp.next(profile) as AddCardActivity
    }

    /**
     * Appends one character at a time, so the field's listeners see each keystroke. That is what
     * inserts the spaces in the number and the slash in the expiry, which a single setText would
     * not exercise.
     */
    private fun Activity.type(id: Int, keys: String) = keys.forEach { findViewById<EditText>(id).append(it.toString()) }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aTypedCardIsSavedAndMadeTheDefault() {
        val addCard = addCardScreen()
        addCard.type(R.id.register_card_number, "5555555555554444")
        assertEquals("5555 5555 5555 4444", addCard.text(R.id.register_card_number))
        assertEquals(R.mipmap.skip_mastercard, shadowOf(addCard.findViewById<ImageView>(R.id.register_card_icon).drawable).createdFromResId)
        addCard.type(R.id.register_card_exp, "1230")
        assertEquals("12/30", addCard.text(R.id.register_card_exp))
        addCard.type(R.id.register_card_sec, "123")
        addCard.findViewById<View>(R.id.company_check_box_container).performClick()
        // The containers are tapped rather than the check boxes, so the row's own click handling
        // is what toggles them.
        addCard.findViewById<View>(R.id.default_card_check_box_container).performClick()

        // back with data entered asks first; its left button saves
        addCard.findViewById<View>(R.id.add_card_back_btn).performClick()
        TestApp.settle(500)
        val prompt = addCard.findViewById<TwoButtonPopUp>(R.id.addcard_two_button_popup_red)
        assertTrue(prompt.translationY < 0)
        prompt.leftButton.performClick()
        // isFinishing turning true is the sign that the save went through and the screen closed.
        TestApp.waitUntil("saved") { addCard.isFinishing }

        assertTrue(store.ephemeralKeys.isNotEmpty())
        val saved = store.cards.getValue(anna).last()
        // get returns the stored values untyped, so the month and year must come back as the Ints
        // 12 and 30 while the other fields are Strings.
        assertEquals(listOf("mastercard", "4444", "company", 12, 30),
            listOf("brand", "last4String", "type", "endMonth", "endYear").map { saved.get(it) })
        // Making the new card the default turns the earlier card's flag to "no".
        assertEquals(listOf("no", "yes"), store.cards.getValue(anna).map { it.getString("defaultSource") })
    }

    @Test
    fun aSpaceTypedInTheCardNumberIsLeftOut() {
        val addCard = addCardScreen()
        // The spaces are dropped, including the trailing one. With only fifteen digits,
        // validCardNum stays empty.
        addCard.type(R.id.register_card_number, "4242 4242 4242 424 ")
        assertEquals("4242 4242 4242 424", addCard.text(R.id.register_card_number))
        assertEquals("", addCard.validCardNum)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun theCameraPermissionPopUpGoesDownAfterItsButton() {
        val addCard = addCardScreen()
        addCard.findViewById<View>(R.id.camera_button).performClick()
        TestApp.settle(500)
        val popUp = addCard.findViewById<OneButtonPopUp>(R.id.camera_permission_popup)
        // Goes through TestApp.touch rather than performClick. After the button, the pop-up is
        // back at rest and the progress view is gone.
        TestApp.touch(popUp.popUpButton)
        assertEquals(0f, popUp.translationY)
        assertEquals(View.GONE, addCard.findViewById<View>(R.id.progress_view_add_card).visibility)
    }

    @Test
    @Config(instrumentedPackages = ["io.card.payment"]) // rewritten with the stack map frames Java 17 wants
    fun aScannedCardFillsTheFormAndACardAlreadySavedIsRefused() {
        val addCard = addCardScreen()
        addCard.findViewById<View>(R.id.camera_button).performClick()
        TestApp.settle(500)
        val permissionPopUp = addCard.findViewById<OneButtonPopUp>(R.id.camera_permission_popup)
        assertEquals(addCard.getString(R.string.cam_permission_title), permissionPopUp.popUpTitle.text.toString())
        permissionPopUp.popUpButton.performClick()
        // Robolectric only records the request, so the permission is granted and
        // onRequestPermissionsResult is called by hand.
        assertEquals(Manifest.permission.CAMERA, shadowOf(addCard).lastRequestedPermission.requestedPermissions.single())
        shadowOf(addCard.application).grantPermissions(Manifest.permission.CAMERA)
        addCard.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The card.io scan is answered by handing back a CreditCard result. Its four-digit year
        // 2030 is shown as "30" in the form.
        val scan = shadowOf(addCard).nextStartedActivityForResult
        assertEquals(CardIOActivity::class.java.name, scan.intent.component!!.className)
        shadowOf(addCard).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, CreditCard("4242424242424242", 12, 2030, null, null, null)))
        assertEquals("4242 4242 4242 4242", addCard.text(R.id.register_card_number))
        assertEquals("12/30", addCard.text(R.id.register_card_exp))
        addCard.type(R.id.register_card_sec, "123")

        // the payment method Stripe gives for this screen's key is Anna's saved visa to the backend
        var pm: PaymentMethod? = null
        // Reuses this screen's idempotentKey, so the app's own create request gets this same
        // payment method back. Giving its id the fingerprint below makes it match the card already
        // saved.
        Stripe(addCard, GlobalVars.publishableKey).createPaymentMethod(
            PaymentMethodCreateParams.create(Card.create("4242424242424242", 12, 30, "123").toPaymentMethodParamsCard()),
            addCard.idempotentKey, object : ApiResultCallback<PaymentMethod> {
                override fun onSuccess(result: PaymentMethod) { pm = result }
                override fun onError(e: Exception) {}
            })
        TestApp.waitUntil("payment method") { pm != null }
        store.fingerprints[pm!!.id!!] = "fpAnnaVisa4242"

        addCard.findViewById<View>(R.id.save_card_button).performClick()
        val popUp = addCard.findViewById<OneButtonPopUp>(R.id.addcard_one_button_popup)
        TestApp.waitUntil("refused") { popUp.popUpTitle.text == addCard.getString(R.string.addcard_existing_card_title) }
        // The refusal leaves the store with only the one earlier card.
        assertEquals(listOf("pm_annavisa4242"), store.cards.getValue(anna).map { it.getString("sourceId") })
    }

    @Test
    fun aBackendErrorDuringTheSaveOffersARetry() {
        val addCard = addCardScreen()
        // Waiting for the customer key first means that, once the store goes down, the only call
        // that fails is the save.
        TestApp.waitUntil("customer key") { store.ephemeralKeys.isNotEmpty() }
        addCard.type(R.id.register_card_number, "5555555555554444")
        addCard.type(R.id.register_card_exp, "1230")
        addCard.type(R.id.register_card_sec, "123")
        store.down = true
        addCard.findViewById<View>(R.id.save_card_button).performClick()
        val popUp = addCard.findViewById<TwoButtonPopUp>(R.id.addcard_two_button_popup_yellow)
        TestApp.waitUntil("retry prompt") { popUp.translationY < 0 }
        store.down = false
        popUp.rightButton.performClick()
        TestApp.waitUntil("saved") { addCard.isFinishing }
        // The retry saved the card alongside the earlier one.
        assertEquals(2, store.cards.getValue(anna).size)
    }
}
