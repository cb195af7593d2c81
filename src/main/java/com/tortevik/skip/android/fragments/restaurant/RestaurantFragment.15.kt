package com.tortevik.skip.android.fragments.restaurant

import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate
import com.tortevik.skip.data.CoroutinesDispatcherProvider
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.StripeIntent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RestaurantFragment : Fragment(), RestaurantContract.IView, RestMenuAdapter.ITypeClickListener,
    RestMenuSubTypeAdapter.ISubtypeClickListener, RestMenuItemAdapter.IItemClickListener,
    OrderSummaryAdapter.IClickListener, ChangeCardAdapter.IChangeCardListener,
    SkipAPI.IMyOrdersListener, ServeRepoDelegate.IClickListener,
    StationsRepoDelegate.IClickListener, PreOrderAdapter.IPreOrderClickListener,
    SkipAPI.IGetStationsListener, OrderOptionsItemAdapter.IOptionsCheckBoxListener,
    RemoveItemAdapter.IRemoveItemListener, ItemCommentTableAdapter.IAddCommentListener,
    TableNumberView.ITableNumberClickListener {
    //stripe payment intent
    private var clientSecret: String = ""

    // Stripe
    private lateinit var stpAPIClient: Stripe
    private val networkFunctions = SkipAPI()
    private val provider: CoroutinesDispatcherProvider = Injection.provideCoroutinesDispatcherProvider()
    private val scope = CoroutineScope(provider.main + job)
    private var cancelPaymentIntent = Injection.provideCancelPaymentIntentUseCase()
    private var paymentIntentId: String = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        stpAPIClient.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {
                // The order button is restored on every outcome, including the error path below.
                orderSummaryView.orderSumButtonContainer.alpha = 1.0f
                val paymentIntent = result.intent
                // Throws if the intent has no id. It is stored before any branch because
                // cancelPaymentIntentAction reads paymentIntentId when its coroutine runs.
                paymentIntentId = paymentIntent.id!!
                // RequiresAction hands off to handleNextActionForPayment, whose result comes back
                // through onActivityResult, so this callback can run more than once for one
                // payment.
                when (paymentIntent.status) {
                    // Payment succeeded
                    StripeIntent.Status.RequiresCapture -> {
                        createOrder()
                    }
                    //The payment was canceled or failed. Therefore, the order won't be create
                    StripeIntent.Status.RequiresPaymentMethod -> {
                        // A null error code falls through to the generic failure branch.
                        when (paymentIntent.lastPaymentError?.code) {
                            "payment_intent_authentication_failure" -> {
                                cancelPayment(
                                    getString(R.string.authentication_failed_title),
                                    getString(R.string.authentication_failed_message),
                                    paymentIntent.lastPaymentError?.code
                                )
                            }
                            "card_declined", "insufficient_funds" -> {
                                cancelPayment(
                                    getString(R.string.payment_denied_title),
                                    getString(R.string.payment_denied_message),
                                    paymentIntent.lastPaymentError?.code
                                )
                            }
                            "expired_card" -> {
                                cancelPayment(
                                    getString(R.string.card_expired_current_title),
                                    getString(R.string.card_expired_current_message),
                                    paymentIntent.lastPaymentError?.code
                                )
                            }
                            else -> {
                                cancelPayment(
                                    getString(R.string.payment_failed_title),
                                    getString(R.string.payment_failed_message),
                                    paymentIntent.lastPaymentError?.code
                                )
                            }
                        }
                    }
                    // make 3DS challenge
                    StripeIntent.Status.RequiresAction -> {
                        //init the 3DS challenge
                        stpAPIClient.handleNextActionForPayment(this@RestaurantFragment, clientSecret)
                    }
                    else -> {
                        // Any status not handled above is treated as a failure, and the intent is
                        // cancelled.
                        cancelPayment(
                            getString(R.string.payment_failed_title),
                            getString(R.string.payment_failed_message),
                            paymentIntent.lastPaymentError?.code
                        )
                    }
                }
            }

            override fun onError(e: Exception) {
                orderSummaryView.orderSumButtonContainer.alpha = 1.0f
                println("Confirm payment intent failed - OnError")
                println(e.toString())
                println(e.localizedMessage)
                println(e.message)
                println(e.cause)
                println(e.suppressed)
                //Cancel payment in stripe and notify the user
                cancelPayment(
                    getString(R.string.payment_failed_title),
                    getString(R.string.payment_failed_message),
                    e.message
                )
            }
        })
    }

    /**
     * Calls the cancelPaymentIntentAction function, the notifyTheUser function and logs the error
     */
    private fun cancelPayment(notificationTitle: String, notificationMessage: String, stripeErrorCodeString: String?) {
        // The cancel request is launched in the background and not awaited, so the dialog and the
        // log run before Stripe confirms the cancellation.
        cancelPaymentIntentAction()
        paymentFailureNotification(notificationTitle, notificationMessage)
        // A null error code is logged as the text "null".
        networkFunctions.logStpError("Confirm payment intent failed: $stripeErrorCodeString, customer: ${GlobalVars.loggedInUser}")
    }

    /**
     * This function is in charge of cancel a payment intent
     */
    private fun cancelPaymentIntentAction() {
        scope.launch(provider.io) {
            // Runs on the io dispatcher; only the result handling switches back to main.
            val result = cancelPaymentIntent(paymentIntentId)

            withContext(provider.main) {
                // The user has already been notified by cancelPayment, so every outcome of the
                // cancel call is ignored.
                when (result) {
                    is Result.Success -> Unit
                    is Result.Error -> Unit
                    is Result.Cancelled -> Unit
                }
            }
        }
    }

    /**
     * Notify the user about a problem during the payment process
     */
    private fun paymentFailureNotification(notificationTitle: String, notificationMessage: String) {
        // The dialog is posted to the UI thread. If the fragment is detached and activity is null,
        // no dialog is shown, but the cancel request and the log still run.
        activity?.runOnUiThread {
            SkipDialogUtil.showOkDialog(
                requireContext(),
                notificationTitle,
                notificationMessage
            )
        }
    }

}
