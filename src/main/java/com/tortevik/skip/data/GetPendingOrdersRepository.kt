/*
 * Retrieves a customer's pending orders from the remote data source and rebuilds each one as an
 * OrderInfoDomainModel, including its ordered content, each content line's chosen options and any
 * refund records. Data flows one way: the remote call, a single check for success, then a
 * three-level map from data models to domain models. Failures are returned unchanged, and no state
 * is kept between calls.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.IGetPendingOrdersRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.OptionsContentDomain
import com.tortevik.skip.android.domain.model.OrderContentDomainModel
import com.tortevik.skip.android.domain.model.OrderInfoDomainModel
import com.tortevik.skip.android.domain.model.RefundedOrderContentDomain
import com.tortevik.skip.data.api.GetPendingOrdersRemoteDataSource

class GetPendingOrdersRepository(private val remoteDataSource: GetPendingOrdersRemoteDataSource) :
    IGetPendingOrdersRepository {

    /**
     * The customer id goes to the data source unchanged, and orders keep the order in which it
     * returned them.
     */
    override suspend fun getPendingOrders(customerId: String): Result<List<OrderInfoDomainModel>> {
        val result = remoteDataSource.getPendingOrdersCall(customerId)
        if (result is Result.Success) {
            // Each order is rebuilt with its twenty scalar fields passed positionally, so they
            // must stay in the OrderInfoDomainModel constructor's order. The content list is
            // always mapped, one OrderContentDomainModel per line. A line's options and the
            // order's refundContent are nullable and use ?.map, so null stays null rather than
            // becoming an empty list. For example, an order with two content lines, null options
            // on both and no refund data gives two content entries with null options and a null
            // refund list.
            return Result.Success(
                result.data.map { orderInfoModel ->
                    OrderInfoDomainModel(
                        orderInfoModel.restaurantId,
                        orderInfoModel.restaurantIdInt,
                        orderInfoModel.address,
                        orderInfoModel.numOfItems,
                        orderInfoModel.totalPrice,
                        orderInfoModel.totalPriceExVat,
                        orderInfoModel.totalFee,
                        orderInfoModel.currency,
                        orderInfoModel.paymentIntentId,
                        orderInfoModel.orderReady,
                        orderInfoModel.cancelReason,
                        orderInfoModel.cancelComment,
                        orderInfoModel.modifiedComment,
                        orderInfoModel.qrCode,
                        orderInfoModel.orderTimeStamp,
                        orderInfoModel.station,
                        orderInfoModel.hasOptions,
                        orderInfoModel.takeAway,
                        orderInfoModel.tableService,
                        orderInfoModel.tableNumber,
                        orderInfoModel.content.map { contentModel ->
                            OrderContentDomainModel(
                                contentModel.menuId,
                                contentModel.itemId,
                                contentModel.numOfItems,
                                contentModel.modifieditems,
                                contentModel.itemPrice,
                                contentModel.itemPriceExVat,
                                contentModel.comment,
                                contentModel.hasOptions,
                                contentModel.contentKey,
                                contentModel.options?.map { option ->
                                    OptionsContentDomain(
                                        option.menuId,
                                        option.contentKey,
                                        option.optionName,
                                        option.price,
                                        option.priceExVat,
                                    )
                                }
                            )
                        },
                        orderInfoModel.refundContent?.map { refundedOrderContent ->
                            RefundedOrderContentDomain(
                                refundedOrderContent.itemId,
                                refundedOrderContent.numRefunded,
                                refundedOrderContent.priceRefunded,
                                refundedOrderContent.priceRefundedExVat,
                                refundedOrderContent.refundTimeStamp
                            )
                        }
                    )
                }
            )
        } else {
            // Any result that is not Success is returned as the same Result.Error, without a new
            // wrapper.
            return result as Result.Error
        }
    }
}
