/*
 * Sends a full order to the server and reports the outcome as a Result. Every field of a
 * SetOrderData is passed unchanged, in declaration order, to SetOrderService.setOrder. The public
 * call wraps the private request in safeApiCall. Only the HTTP status decides the outcome, and the
 * reply body is never read.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.SetOrderData
import com.tortevik.skip.data.error.MyExceptions

class SetOrderRemoteDataSource (private val service: SetOrderService) {

    suspend fun setOrderCall(orderData: SetOrderData) : Result<String> =
        safeApiCall(
            call = { setOrder(orderData) },
            errorMessage = "error"
        )

    /**
     * Each property is copied into a local so that the long positional call below lines up one to
     * one with the service parameters. Swapping two locals of the same type, such as itemPrices
     * and itemPricesExVat, would still compile but would send values under the wrong form field.
     */
    private suspend fun setOrder(orderData: SetOrderData) : Result<String> {
        val secretWord = orderData.secretWord
        val customerId = orderData.customerId
        val restaurantId = orderData.restaurantId
        val restaurantIdInt = orderData.restaurantIdInt
        val address = orderData.address
        val itemIds = orderData.itemIds
        val itemNames = orderData.itemNames
        val itemQuants = orderData.itemQuants
        val itemPrices = orderData.itemPrices
        val itemPricesExVat = orderData.itemPricesExVat
        val itemComments = orderData.itemComments
        val itemContentKeys = orderData.itemContentKeys
        val itemHasOptions = orderData.itemHasOptions
        val qrCode = orderData.qrCode
        val payStatus = orderData.payStatus
        val totalPrice = orderData.totalPrice
        val totalPriceExVat = orderData.totalPriceExVat
        val totalFee = orderData.totalFee
        val totalNumOfItems = orderData.totalNumOfItems
        val deviceToken = orderData.deviceToken
        val deviceType = orderData.deviceType
        val currency = orderData.currency
        val paymentRef = orderData.paymentRef
        val station = orderData.station
        val takeAway = orderData.takeAway
        val tableService = orderData.tableService
        val tableNumber = orderData.tableNumber
        val optionNames = orderData.optionNames
        val optionPrices = orderData.optionPrices
        val optionPricesExVat = orderData.optionPricesExVat
        val optionContentKeys = orderData.optionContentKeys
        val response = service.setOrder(secretWord, customerId, restaurantId, restaurantIdInt, address, itemIds, itemNames, itemQuants, itemPrices,
            itemPricesExVat, itemComments, itemContentKeys, itemHasOptions, qrCode, payStatus, totalPrice, totalPriceExVat, totalFee, totalNumOfItems,
            deviceToken, deviceType, currency, paymentRef, station, takeAway, tableService, tableNumber, optionNames, optionPrices, optionPricesExVat,
            optionContentKeys)
        // Any 2xx status yields a fixed success message. Any other status gives an error that
        // wraps a new MyExceptions and carries no detail from the response.
        return if (response.isSuccessful) {
            Result.Success("Successful setOrder")
        } else {
            Result.Error(MyExceptions())
        }
    }

}
