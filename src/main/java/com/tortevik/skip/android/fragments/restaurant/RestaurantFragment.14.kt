package com.tortevik.skip.android.fragments.restaurant

import android.view.View
import android.widget.RelativeLayout
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.CustomCardModel
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate
import com.tortevik.skip.data.CoroutinesDispatcherProvider
import com.stripe.android.PaymentAuthConfig
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RestaurantFragment : Fragment(),
    RestaurantContract.IView,
    RestMenuAdapter.ITypeClickListener,
    RestMenuSubTypeAdapter.ISubtypeClickListener,
    RestMenuItemAdapter.IItemClickListener,
    OrderSummaryAdapter.IClickListener,
    ChangeCardAdapter.IChangeCardListener,
    SkipAPI.IMyOrdersListener,
    ServeRepoDelegate.IClickListener,
    StationsRepoDelegate.IClickListener,
    PreOrderAdapter.IPreOrderClickListener,
    SkipAPI.IGetStationsListener,
    OrderOptionsItemAdapter.IOptionsCheckBoxListener,
    RemoveItemAdapter.IRemoveItemListener,
    ItemCommentTableAdapter.IAddCommentListener,
    TableNumberView.ITableNumberClickListener {

    private lateinit var chosenCard: CustomCardModel
    private lateinit var oneButtonPopUp: OneButtonPopUp
    private lateinit var orderSummaryBlurCover: RelativeLayout
    private lateinit var orderSummaryView: OrderSummaryView
    private lateinit var progressView: RelativeLayout
    private lateinit var stpAPIClient: Stripe
    private lateinit var twoButtonPopUp: TwoButtonPopUp

    private val networkFunctions = SkipAPI()

    private val provider: CoroutinesDispatcherProvider = Injection.provideCoroutinesDispatcherProvider()
    private val scope = CoroutineScope(provider.main + job)

    private fun orderBuyBtnClicked() {
        // Throws if the fragment is not attached to a context.
        val context = context!!
        val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        // custom built dialog to notify user to enable push notifications
        if (notificationsEnabled) {
            checkCardExpiration()
        } else {
            // notification is disabled
            twoButtonPopUp.popupTitle.text = getString(R.string.notification_disabled_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.notification_disabled_message)
            twoButtonPopUp.rightButton.text = getString(R.string.notification_disabled_right_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.notification_disabled_left_btn)

            // One button continues to the card check and the other does nothing, so disabled
            // notifications never block the order.
            twoButtonNotification(::checkCardExpiration, ::doNothing)
        }
    }

    //Check Card Expiration
    private fun checkCardExpiration() {
        // Only the exact status "expired" blocks payment; a card marked "expiring soon" or
        // anything else goes straight to the payment step.
        if (chosenCard.active == "expired") {
            val cards = GlobalVars.myCards
            // user has another card to use that isn't expired
            val multipleCards = if (cards.size > 1) {
                (cards.map { it.active }.contains("active") || cards.map { it.active }
                    .contains("expiring soon"))
            } else false
            if (multipleCards) {
                // you have another card that isn't expired
                oneButtonPopUp.popUpTitle.text = getString(R.string.card_expired_current_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.card_expired_current_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.card_expired_current_btn)
            } else {
                oneButtonPopUp.popUpTitle.text = getString(R.string.card_expired_all_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.card_expired_all_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.card_expired_all_btn)
            }
            oneButtonPopUp.popUpButton.setOnClickListener {
                closeView(oneButtonPopUp)
            }
            // Tapping the blurred cover closes the popup the same way as its button.
            orderSummaryBlurCover.setOnClickListener {
                closeView(oneButtonPopUp)
            }
            openOneButtonPopup()
        } else {
            val buyBtn = orderSummaryView.orderSumButtonContainer
            // Dims the buy button while the progress view is shown.
            buyBtn.alpha = 0.7F // show progress for user
            progressView.visibility = View.VISIBLE
            initiatePaymentIntent()
        }
    }


    //Initiate Payments
    internal fun initiatePaymentIntent() { // get net status
        val context = context!!
        val networkCheck = networkFunctions.checkConnectivity(context)

        if (networkCheck) {
            // network is available
            val uiCustomization =
                PaymentAuthConfig.Stripe3ds2UiCustomization.Builder().build()

            val stripe3ds2Config =
                PaymentAuthConfig.Stripe3ds2Config.Builder().setTimeout(5)
                    .setUiCustomization(uiCustomization).build()

            // Payment auth and the publishable key are configured on every attempt, before the
            // Stripe client is built, so a retry starts from the same settings.
            PaymentAuthConfig.init(
                PaymentAuthConfig.Builder().set3ds2Config(stripe3ds2Config).build()
            )

            PaymentConfiguration.init(
                this.context!!,
                GlobalVars.publishableKey
            )

            // Read back from PaymentConfiguration, so this is the key just set from GlobalVars.
            val publishableKey =
                PaymentConfiguration.getInstance(this.context!!).publishableKey
            stpAPIClient = Stripe(this.context!!, publishableKey)

            // The scope defaults to the main dispatcher; the payment request is moved to
            // provider.io to keep network work off the UI thread.
            scope.launch(provider.io) {
                initiatePaymentIntentBody(this@RestaurantFragment)
            }
        } else if (!networkCheck) {
            // network not present

            twoButtonPopUp.popupTitle.text = getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_network_btn_left)

            // Retrying re-enters this method and rechecks connectivity, so the popup shows again
            // while the network stays down.
            twoButtonNotification(::initiatePaymentIntent, ::doNothing)
        }
    }

    internal fun retrievePaymentIntent() {
        // Runs on provider.io, like the initiate call.
        scope.launch(provider.io) {
            retrievePaymentIntentBody(this@RestaurantFragment)
        }
    }
}
