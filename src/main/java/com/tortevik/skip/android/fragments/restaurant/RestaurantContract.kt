/*
 * Declares the two sides of a restaurant screen: the presenter exposes requests for menus, opening
 * status, options, order creation and types, and the view exposes callbacks for their outcomes.
 */
package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.core.IBasePresenter
import com.tortevik.skip.android.core.IBaseView

interface RestaurantContract {

    interface IView : IBaseView<IPresenter> {
        fun getMenuFailed()
        fun showMenu()
        /**
         * A closed place arrives here as false, kept apart from a failed check, which has its own
         * callback in checkPlaceOpenFailed.
         */
        fun checkPlaceOpenResult(isOpen: Boolean)
        fun checkPlaceOpenFailed()
        fun showOptions(success: Boolean)
        fun createOrderResult(success: Boolean)
        fun getTypesFailed()
        fun onTypesFetched()
    }

    interface IPresenter : IBasePresenter {
        fun getRestaurantMenu(restaurant: String)
        fun checkPlaceOpen(restaurantId: String)
        fun getOptions(menuId: String)
        /**
         * Item and option fields arrive as separate lists, one per field, and the signature does
         * not tie their lengths together.
         */
        suspend fun createOrder(restaurantId: String, address: String, itemIds: ArrayList<Int>, itemNames: ArrayList<String>, itemQuants: ArrayList<Int>, itemPrices: ArrayList<Int>, itemPricesExVat: ArrayList<Int>, itemComments: ArrayList<String>, itemOptionContentKeys: ArrayList<String>, itemHasOpt: ArrayList<Int>, totalPrice: Int, totalPriceExVat: Int, totalFee: Int, totalNumOfItems: Int, currency: String, paymentRef: String, station: String, preOrder: Int, takeAway: Int, tableService: Int, tableNumber: Int, optionNames: ArrayList<String>, optionPrices: ArrayList<Int>, optionPricesExVat: ArrayList<Int>, optionContentKeys: ArrayList<String>)
        suspend fun getTypes()
        fun start()
    }

}
