/*
 * Loads the logged-in user's completed orders through the use case and turns each domain record,
 * with its items, options and refunds, into an OrderInfoModel. The use case runs on the caller's
 * coroutine context. The code then switches to the main dispatcher from api.provider, sorts the
 * orders newest first into GlobalVars.myCompletedOrders, and tells the listener whether loading
 * worked. GlobalVars.loggedInUser must be set before run is called.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.domain.GetCompletedOrdersUseCase
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.OptionsContentModel
import com.tortevik.skip.android.model.OrderContentModel
import com.tortevik.skip.android.model.OrderInfoModel
import com.tortevik.skip.android.model.RefundedOrderContentModel
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale

internal class GetMyCompletedOrdersLambda(
    val api: SkipAPI,
    val getCompletedOrderInfo: GetCompletedOrdersUseCase,
    val listener: SkipAPI.IMyCompletedOrdersListener
) {
    suspend fun run() {
        // The `!!` throws a NullPointerException when no user is logged in. The use case is then
        // never called and the listener gets no callback.
        val user = GlobalVars.loggedInUser!!
        val result = getCompletedOrderInfo.invoke(user)

        // The global list is written and the listener is called on the main dispatcher, so a
        // listener can update views directly.
        withContext(api.provider.main) {
            if (result is Result.Success) {
                val orders = result.data.map {
                    // Completed orders get empty strings for the cancel-comment and
                    // modified-comment fields, which GetMyOrdersResultHandler fills from the
                    // domain model. The options and refund lists stay null when the domain lists
                    // are null.
                    OrderInfoModel(
                        it.restaurantId,
                        it.restaurantIdInt,
                        it.address,
                        it.numOfItems,
                        it.totalPrice,
                        it.totalPriceExVat,
                        it.totalFee,
                        it.currency,
                        it.paymentIntentId,
                        it.orderReady,
                        it.cancelReason,
                        "", "",
                        it.qrCode,
                        it.orderTimeStamp,
                        it.station,
                        it.hasOptions,
                        it.takeAway,
                        it.tableService,
                        it.tableNumber,
                        it.content.map { item ->
                            OrderContentModel(
                                item.menuId, item.itemId, item.numOfItems,
                                item.modifiedItems, item.itemPrice, item.itemPriceExVat, item.comment, item.hasOptions,
                                item.contentKey,
                                item.options?.map { opt ->
                                    OptionsContentModel(
                                        opt.menuId, opt.contentKey, opt.optionName,
                                        opt.price, opt.priceExVat
                                    )
                                }
                            )
                        },
                        it.refundContent?.map { item ->
                            RefundedOrderContentModel(
                                item.itemId,
                                item.numRefunded,
                                item.priceRefunded,
                                item.priceRefundedExVat,
                                item.refundTimeStamp
                            )
                        }
                    )
                }
                // Each orderTimeStamp must match this pattern exactly. If one does not, parse
                // throws a ParseException, the sort is aborted and no callback is sent.
                val sdf = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale("Swedish", "Sweden")
                )
                // Newest orders first
                GlobalVars.myCompletedOrders = orders.sortedByDescending {
                    // The parsed Date is the sort key, so an order at 12:30 comes before one at
                    // 10:00 on the same day. The sort is stable, so orders with equal timestamps
                    // keep the use case's order.
                    sdf.parse(it.orderTimeStamp)
                }.toMutableList()
                // True is sent only after the global list has been replaced.
                listener.onCompletedOrdersReady(true)
            } else if (result is Result.Error) {
                // On error, myCompletedOrders keeps its previous contents. A result that is
                // neither Success nor Error sends no callback at all.
                println("onOrderHistoryInitiated: " + result.ex)
                listener.onCompletedOrdersReady(false)
            }
        }
    }
}
