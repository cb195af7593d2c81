/*
 * Fetches a customer's completed orders from the remote data source and converts each remote order
 * into the domain's OrderInfoCompletedDomain. Order fields copy across one to one. Nested content
 * items become OrderContentDomainModel values, their options become OptionsContentDomain values,
 * and refund entries become RefundedOrderContentDomain values. A remote error is passed back
 * untouched, so callers get either the mapped list or the original error.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IGetCompletedOrdersRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.OptionsContentDomain
import com.tortevik.skip.android.domain.model.OrderContentDomainModel
import com.tortevik.skip.android.domain.model.OrderInfoCompletedDomain
import com.tortevik.skip.android.domain.model.RefundedOrderContentDomain
import com.tortevik.skip.data.api.GetCompletedOrdersRemoteDataSource

/**
 * The only field is the injected remote data source, and every call goes through it.
 */
class GetCompletedOrdersRepository(
    private val remoteDataSource: GetCompletedOrdersRemoteDataSource
) : IGetCompletedOrdersRepository {

    /**
     * Returns one domain order per remote order, in the same order, because map keeps the list's
     * order and length; an empty remote list gives an empty success.
     */
    override suspend fun getCompletedOrders(customerId: String): Result<List<OrderInfoCompletedDomain>> {
        return when (val result = remoteDataSource.getCompletedOrdersCall(customerId)) {
            is Result.Success -> {
                // Each remote order is copied field by field; only the item field modifieditems
                // changes its spelling, to modifiedItems.
                val mappedData = result.data.map {
                    // Item options and refundContent are mapped with safe calls, so a null list in
                    // the remote order stays null in the domain model rather than becoming empty,
                    // while content is mapped directly.
                    OrderInfoCompletedDomain(
                        restaurantId = it.restaurantId,
                        restaurantIdInt = it.restaurantIdInt,
                        address = it.address,
                        numOfItems = it.numOfItems,
                        totalPrice = it.totalPrice,
                        totalPriceExVat = it.totalPriceExVat,
                        totalFee = it.totalFee,
                        currency = it.currency,
                        paymentIntentId = it.paymentIntentId,
                        orderReady = it.orderReady,
                        cancelReason = it.cancelReason,
                        qrCode = it.qrCode,
                        orderTimeStamp = it.orderTimeStamp,
                        station = it.station,
                        hasOptions = it.hasOptions,
                        takeAway = it.takeAway,
                        tableService = it.tableService,
                        tableNumber = it.tableNumber,
                        content = it.content.map { item ->
                            OrderContentDomainModel(
                                menuId = item.menuId,
                                itemId = item.itemId,
                                numOfItems = item.numOfItems,
                                modifiedItems = item.modifieditems,
                                itemPrice = item.itemPrice,
                                itemPriceExVat = item.itemPriceExVat,
                                comment = item.comment,
                                hasOptions = item.hasOptions,
                                contentKey = item.contentKey,
                                options = item.options?.map { option ->
                                    OptionsContentDomain(
                                        menuId = option.menuId,
                                        contentKey = option.contentKey,
                                        optionName = option.optionName,
                                        price = option.price,
                                        priceExVat = option.priceExVat)
                                }
                            )
                        },
                        refundContent = it.refundContent?.map { item ->
                            RefundedOrderContentDomain(
                                itemId = item.itemId,
                                numRefunded = item.numRefunded,
                                priceRefunded = item.priceRefunded,
                                priceRefundedExVat = item.priceRefundedExVat,
                                refundTimeStamp = item.refundTimeStamp
                            )
                        }
                    )
                }
                // The whole list is mapped before the single Success is built, so callers never
                // receive a partly mapped list.
                Result.Success(mappedData)
            }
            is Result.Error -> {
                // The Error is returned as the same object, so its details reach the caller
                // unchanged.
                result
            }
        }
    }

}
