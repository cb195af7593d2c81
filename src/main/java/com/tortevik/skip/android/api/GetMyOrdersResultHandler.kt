/*
 * Turns a fetched order result into OrderInfoModel objects, stores all of them in
 * GlobalVars.myOrders, and sorts each one into the pending, ready or cancelled list by its
 * orderReady status. It also counts badges per status. Everything runs synchronously on the thread
 * that calls run, with no dispatcher switch. The listener is told true once all lists and badges
 * are built, or false on an Error result, which leaves every global untouched.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.OrderInfoDomainModel
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.BadgeCountModel
import com.tortevik.skip.android.model.OptionsContentModel
import com.tortevik.skip.android.model.OrderContentModel
import com.tortevik.skip.android.model.OrderInfoModel
import com.tortevik.skip.android.model.RefundedOrderContentModel

/**
 * The result is fixed when the object is built. Each call to run rebuilds the globals from that
 * same result.
 */
internal class GetMyOrdersResultHandler(
    val result: Result<List<OrderInfoDomainModel>>,
    private val listener: SkipAPI.IMyOrdersListener
) {
    fun run() {
        if (result is Result.Success) {

            // Every list is replaced before filling, so repeated calls never duplicate orders.
            GlobalVars.myOrders = mutableListOf()
            GlobalVars.myPendingOrders = mutableListOf()
            GlobalVars.myReadyOrders = mutableListOf()
            GlobalVars.myCancelledOrders = mutableListOf()

            val orders =
                result.data.map {
                    // Unlike completed orders, cancelComment and modifiedComment are copied from
                    // the domain model here.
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
                        it.cancelComment,
                        it.modifiedComment,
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
                } as MutableList<OrderInfoModel>
            // myOrders holds every order, including ones with an unknown status. The three status
            // lists are subsets of it.
            GlobalVars.myOrders = orders
            // Badges are reset to zero on each run, so the counts reflect only this result.
            GlobalVars.myBadges = BadgeCountModel(0, 0, 0, 0)

            val orderListSize = orders.size
            // For example, statuses not_ready, preparing, modified and ready give 3 pending
            // orders, notReadyBadges 2, modifiedBadges 1 and readyBadges 1. So the pending list
            // size always equals notReadyBadges plus modifiedBadges.
            for (i in 0 until orderListSize) {

                // Set Badge Count for notReady, Modified, Ready and Cancelled Items
                when (orders[i].orderReady) {
                    "not_ready" -> {
                        GlobalVars.myPendingOrders.add(orders[i])
                        GlobalVars.myBadges.notReadyBadges += 1
                    }
                    "preparing" -> {
                        GlobalVars.myPendingOrders.add(orders[i])
                        GlobalVars.myBadges.notReadyBadges += 1
                    }
                    "modified" -> {
                        GlobalVars.myPendingOrders.add(orders[i])
                        // Modified orders share the pending list but are counted in their own
                        // badge.
                        GlobalVars.myBadges.modifiedBadges += 1
                    }
                    "ready" -> {
                        GlobalVars.myReadyOrders.add(orders[i])
                        GlobalVars.myBadges.readyBadges += 1
                    }
                    "cancelled" -> {
                        GlobalVars.myCancelledOrders.add(orders[i])
                        GlobalVars.myBadges.cancelledBadges += 1
                    }
                    else -> {
                        // Matching is exact and case-sensitive, so a status such as "Ready" lands
                        // here. It stays only in myOrders and adds no badge.
                        println("status unknown")
                    }
                }
            }
            // The listener is called only after every list and badge count is final.
            listener.onOrdersReady(true)
        } else if (result is Result.Error) {
            // Earlier lists and badges stay as they were, so the screen keeps showing the last
            // successful result.
            println("getMyOrders ${result.ex}")
            listener.onOrdersReady(false)
        }
    }
}
