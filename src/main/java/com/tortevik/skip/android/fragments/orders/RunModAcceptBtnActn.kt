/*
 * Accepts a modified order on the backend, then updates the shared order state and the screen on
 * the main thread. On success it slides the pop-up back, marks the order and its matching pending
 * orders "not_ready", and moves badge counts from modified to not-ready. It also rebuilds the item
 * list for the adapter, notifies the listener and, after half a second, replaces this fragment
 * with OrdersFragment. On failure it fills the two-button pop-up with no-response texts and offers
 * a retry or a no-op. The backend call runs before the switch to provider.main, so it runs on the
 * caller's dispatcher.
 */
package com.tortevik.skip.android.fragments.orders

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import com.tortevik.skip.android.R
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.recyclerview.item.OrderDetailsRepoItem
import kotlinx.coroutines.withContext

suspend fun OrderDetailsFragment.runModAcceptBtnActn() {
    // Sends the selected QR code as a string, with the fragment's actual totals and item count.
    // The result is only examined after the switch to the main thread.
    val r = acceptModifiedOrder(
        GlobalVars.selectedQrCode.toString(),
        actualTotalPrice,
        actualTotalPriceExVat,
        actualNumOfItems
    )
    withContext(provider.main) {
        when (r) {
            is Result.Success -> {
                /**
                 * Animate the modified-order pop-up back to translationY 0
                 */
                val hideAnimator = ObjectAnimator.ofFloat(modOrdPopUp, "translationY", 0f)
                // The 250 ms decelerating slide starts here, and the fragment swap below waits 500
                // ms, so the slide ends before the swap.
                hideAnimator.apply {
                    interpolator = DecelerateInterpolator()
                    duration = 250L
                    start()
                }
                titleBg.setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_palette_yellow_base))
                // index selects this fragment's order in GlobalVars.myOrders. Pending orders with
                // the same QR code are separate entries and are updated in the loop below.
                GlobalVars.myOrders[index].orderReady = "not_ready"
                for (i in GlobalVars.myPendingOrders.indices) {
                    if (GlobalVars.myPendingOrders[i].qrCode == GlobalVars.selectedQrCode) {
                        GlobalVars.myPendingOrders[i].orderReady = "not_ready"
                        // Each matching pending order moves one count from the modified badge to
                        // the not-ready badge, so duplicate QR codes shift the counts more than
                        // once.
                        GlobalVars.myBadges.modifiedBadges--
                        GlobalVars.myBadges.notReadyBadges++
                    }
                }
                val repoItems = mutableListOf<OrderDetailsRepoItem>()
                for (j in GlobalVars.myOrders[index].content.indices) {
                    val content = GlobalVars.myOrders[index].content[j]
                    // Items with options keep their option list. Items whose itemOptions is null
                    // get itemHasOption 0 and an empty list, so the view model never receives null
                    // options.
                    if (content.itemOptions != null) {
                        val repoItem = OrderDetailsRepoItem(
                            OrderDetailsRepoItem.ViewModel(
                                context = context!!,
                                orderReady = "not_ready",
                                itemName = content.itemId,
                                itemQuantity = content.numOfItems,
                                itemModified = content.modifiedItems,
                                itemPrice = content.itemPrice,
                                itemCurrency = GlobalVars.myOrders[index].currency,
                                itemComment = content.itemComment,
                                itemHasOption = content.itemHasOptions,
                                itemOptions = content.itemOptions!!
                            )
                        )
                        repoItems.add(repoItem)
                    } else {
                        val repoItem = OrderDetailsRepoItem(
                            OrderDetailsRepoItem.ViewModel(
                                context = context!!,
                                orderReady = "not_ready",
                                itemName = content.itemId,
                                itemQuantity = content.numOfItems,
                                itemModified = content.modifiedItems,
                                itemPrice = content.itemPrice,
                                itemCurrency = GlobalVars.myOrders[index].currency,
                                itemComment = content.itemComment,
                                itemHasOption = 0,
                                itemOptions = emptyList()
                            )
                        )
                        repoItems.add(repoItem)
                    }
                }
                (itemTable.adapter as OrderDetailsAdapter).updateItems(repoItems)
                // The progress indicator is hidden only on success; the error branch leaves it as
                // it is.
                progressView.visibility = View.GONE
                listener.orderProcessed()
                // Handler() binds to the current thread's looper, which is the main one here
                // because this code runs inside withContext(provider.main).
                Handler().postDelayed(
                    {
                        // fragmentManager is null once the fragment is detached, and the safe
                        // calls then skip the swap instead of throwing.
                        val ft = fragmentManager?.beginTransaction()
                        ft?.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                        ft?.remove(this@runModAcceptBtnActn)
                        ft?.add(R.id.main_layout, OrdersFragment(), "ORDERS_FRAG_TAG")
                        ft?.commit()
                    }, 500L
                )
            }
            is Result.Error -> {
                println("acceptance of modified order failed: ${r.ex}")
                twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
                twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
                twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
                twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
                // The first callback retries the whole acceptance and the second does nothing.
                // Which button runs each callback is decided inside twoButtonNotification.
                twoButtonNotification({ modAcceptBtnActn() }, { doNothing() })
            }
            else -> println("this should not happen")
        }
    }
}
