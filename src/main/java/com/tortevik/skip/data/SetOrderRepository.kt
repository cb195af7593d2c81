/*
 * Builds the wire-level SetOrderData from a domain SetOrderRepo and submits it through the remote
 * data source in a single suspend call. Fields copy over by name, except that secretWord is also
 * filled in here, so callers never supply it. The outcome is a Result<String>: success data is
 * rewrapped, and anything else passes back as received.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.domain.ISetOrderRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.model.SetOrderRepo
import com.tortevik.skip.data.api.SetOrderRemoteDataSource
import com.tortevik.skip.data.api.model.SetOrderData

/**
 * Holds only the data source it was given and keeps no order state, so each setOrder call is
 * independent of the last.
 */
class SetOrderRepository(private val remoteDataSource: SetOrderRemoteDataSource) : ISetOrderRepository  {
    /**
     * Item and option details arrive as separate fields such as itemIds, itemNames, itemQuants,
     * optionNames and optionPrices; they are copied as given, with no check here that they agree
     * with each other or with totalPrice and totalNumOfItems.
     */
    override suspend fun setOrder(orderData: SetOrderRepo): Result<String> {
        // payStatus always starts as "authorized" and deviceType as "android", regardless of the
        // order passed in; the other fields copy across one-to-one.
        val setOrderData = SetOrderData(
            secretWord = "YOUR_APP_KEY",
            customerId = orderData.customerId,
            restaurantId = orderData.restaurantId,
            restaurantIdInt = orderData.restaurantIdInt,
            address = orderData.address,
            itemIds = orderData.itemIds,
            itemNames = orderData.itemNames,
            itemQuants = orderData.itemQuants,
            itemPrices = orderData.itemPrices,
            itemPricesExVat = orderData.itemPricesExVat,
            itemComments = orderData.itemComments,
            itemContentKeys = orderData.itemContentKeys,
            itemHasOptions = orderData.itemHasOptions,
            qrCode = orderData.qrCode,
            payStatus = "authorized",
            totalPrice = orderData.totalPrice,
            totalPriceExVat = orderData.totalPriceExVat,
            totalFee = orderData.totalFee,
            totalNumOfItems = orderData.totalNumOfItems,
            deviceToken = orderData.deviceToken,
            deviceType = "android",
            currency = orderData.currency,
            paymentRef = orderData.paymentRef,
            station = orderData.station,
            preOrder = orderData.preOrder,
            takeAway = orderData.takeAway,
            tableService = orderData.tableService,
            tableNumber = orderData.tableNumber,
            optionNames = orderData.optionNames,
            optionPrices = orderData.optionPrices,
            optionPricesExVat = orderData.optionPricesExVat,
            optionContentKeys = orderData.optionContentKeys
        )
        // setOrderCall's Success is unpacked and a new Success with the same data string is built;
        // every other Result returns as the same object.
        return when (val setOrderResponse = remoteDataSource.setOrderCall(setOrderData)){
            is Result.Success -> {
                Result.Success(setOrderResponse.data)
            }
            else -> {setOrderResponse}
        }
    }
}
