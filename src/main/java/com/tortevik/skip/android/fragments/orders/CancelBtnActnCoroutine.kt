package com.tortevik.skip.android.fragments.orders

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.FragmentTransaction

import com.tortevik.skip.android.R
import com.tortevik.skip.android.domain.AcceptCancelledOrderUseCase
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

// Accepts the cancellation of the selected order, then updates the UI on the main dispatcher
suspend fun CoroutineScope.cancelBtnActnCoroutine(frag: OrderDetailsFragment) {

        val acceptCancelledOrder : AcceptCancelledOrderUseCase = frag.acceptCancelledOrder
        val qrCode = GlobalVars.selectedQrCode.toString()
        // The use case runs on the calling dispatcher; only the UI work below switches to
        // frag.provider.main.
        val result = acceptCancelledOrder.invoke(qrCode)
        withContext(frag.provider.main) {
            if (result is Result.Success<*>) {
                //dismiss pop up (with animation)
                val popUpAnimator = ObjectAnimator.ofFloat(frag.cancelPopUp, "translationY", 0f)
                popUpAnimator.interpolator = DecelerateInterpolator()
                popUpAnimator.duration = 250
                popUpAnimator.start()

                //stretch the title bar background to the full screen width
                val params = frag.titleBg.layoutParams
                params.width = frag.screenWidth
                frag.titleBg.layoutParams = params

                //remove order from MyOrders and MyCancelledOrders
                GlobalVars.myOrders.removeAt(frag.index)
                var qrIndex:Int = -1
                // If several cancelled orders share the QR code, the last match is removed; with
                // none, qrIndex stays -1 and nothing is removed.
                for (index:Int in 0 until GlobalVars.myCancelledOrders.size)
                    if (GlobalVars.myCancelledOrders[index].qrCode == GlobalVars.selectedQrCode) qrIndex = index
                if (qrIndex != -1) GlobalVars.myCancelledOrders.removeAt(qrIndex)

                //decrement the cancelled badge count
                GlobalVars.myBadges.cancelledBadges -= 1

                //then swap out views back to main orders view
                //hide the progress bar
                frag.progressView.visibility = View.GONE
                frag.listener.orderProcessed()

                // The 500 ms delay is longer than the 250 ms pop-up animation, so the pop-up
                // finishes before the fragment is swapped.
                Handler().postDelayed({
                    val manager = frag.fragmentManager
                    // fragmentManager is null when the fragment is not attached; the swap is then
                    // skipped.
                    if (manager != null) {
                        val ordersFrag = OrdersFragment()
                        val ft: FragmentTransaction? = manager.beginTransaction()
                        if (ft != null) {
                            ft.setCustomAnimations(
                                R.anim.slide_in_left,
                                R.anim.slide_out_right
                            )
                            ft.remove(frag)
                            ft.add(R.id.main_layout, ordersFrag, "ORDERS_FRAG_TAG")
                            ft.commit()
                        }
                    }
                }, 500)

            } else if (result is Result.Error) {
                println("acceptance of cancelled order failed: ${result.ex}")

                //set popup thing if it's a network error
                frag.twoButtonPopUp.popupTitle.text = frag.getString(R.string.no_backend_response_title)
                frag.twoButtonPopUp.popUpMessage.text = frag.getString(R.string.no_backend_response_message)
                frag.twoButtonPopUp.rightButton.text = frag.getString(R.string.no_backend_response_btn)
                frag.twoButtonPopUp.leftButton.text = frag.getString(R.string.no_backend_response_btn_left)
                //show the two button pop up: retry or do nothing
                frag.twoButtonNotification(frag::cancelBtnActn, frag::doNothing)

            }
            else
                println("this should not happen")

        }
}
