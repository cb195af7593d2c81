/*
 * Places an order. It builds a chunk id, looks up the restaurant's numeric id in
 * GlobalVars.skipPlaces, and packs that with the logged-in user, the device token and every
 * constructor value into a SetOrderRepo. It then sends this through presenter.setOrder and hands
 * the Result to CreateOrderResultCoroutine in the presenter's main context.
 */
package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.domain.model.SetOrderRepo
import com.tortevik.skip.android.globals.GlobalVars
import kotlinx.coroutines.withContext

class CreateOrderCoroutine(
    val presenter: RestaurantPresenter, private val restaurantId: String, private val address: String
    , private  val itemIds: ArrayList<Int>, private  val itemNames: ArrayList<String>, private  val itemQuants: ArrayList<Int>
    , private  val itemPrices: ArrayList<Int>, private  val itemPricesExVat: ArrayList<Int>, private  val itemComments: ArrayList<String>
    , private  val itemOptionContentKeys: ArrayList<String>, private  val itemHasOpt: ArrayList<Int>, private  val totalPrice: Int
    , private  val totalPriceExVat: Int, private  val totalFee: Int, private  val totalNumOfItems: Int
    , private  val currency: String, private  val paymentRef: String, private  val station: String
    , private  val preOrder: Int, private  val takeAway: Int
    , private  val tableService: Int, private  val tableNumber: Int
    , private  val optionNames: ArrayList<String>, private val optionPrices: ArrayList<Int>
    , private val optionPricesExVat: ArrayList<Int> , private val optionContentKeys: ArrayList<String>){
    suspend operator fun invoke(){
        // Joins two presenter-generated random values, so every invocation gets a fresh chunk id.
        val chunkId = presenter.randomBase(16) + presenter.randomNibble(4)
        // Stays 0 when no place name equals restaurantId; the loop never breaks, so with duplicate
        // names the last match wins.
        var restIntId = 0
        for (i in GlobalVars.skipPlaces.indices){
            if(GlobalVars.skipPlaces[i].name == restaurantId){
                restIntId = (GlobalVars.skipPlaces[i].restaurantIdInt)
            }
        }

        // The !! operators throw NullPointerException if loggedInUser or deviceToken is null, so
        // both must be set first; the item count is sent as a string.
        val resultSetOrder = presenter.setOrder.invoke(
            SetOrderRepo(
                GlobalVars.loggedInUser!!,
                restaurantId, restIntId, address, itemIds, itemNames, itemQuants, itemPrices
                , itemPricesExVat, itemComments, itemOptionContentKeys, itemHasOpt, chunkId
                , totalPrice, totalPriceExVat, totalFee, totalNumOfItems.toString()
                ,GlobalVars.deviceToken!!, currency, paymentRef, station, preOrder, takeAway
                ,tableService, tableNumber, optionNames, optionPrices, optionPricesExVat
                ,optionContentKeys
            )
        )
        // Only the result handling switches context; the lookup and the setOrder call run in the
        // caller's context.
        withContext(presenter.provider.main){
            CreateOrderResultCoroutine(this@CreateOrderCoroutine, resultSetOrder).invoke()
        }
    }
}
