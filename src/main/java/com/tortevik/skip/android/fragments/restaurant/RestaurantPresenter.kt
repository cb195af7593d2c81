package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.core.BasePresenter
import com.tortevik.skip.android.domain.GetMenuUseCase
import com.tortevik.skip.android.domain.GetOptionsUseCase
import com.tortevik.skip.android.domain.GetSubtypesUseCase
import com.tortevik.skip.android.domain.GetTypesUseCase
import com.tortevik.skip.android.domain.IsPlaceOpenUseCase
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SetOrderUseCase
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.LocalMenuSubtypeModel
import com.tortevik.skip.android.model.LocalMenuTypeModel
import com.tortevik.skip.android.model.MenuItemModel
import com.tortevik.skip.android.model.MenuModelRaw
import com.tortevik.skip.android.model.MenuModelStation
import com.tortevik.skip.android.model.MenuSubtypeModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RestaurantPresenter(private val view: RestaurantContract.IView): BasePresenter(), RestaurantContract.IPresenter {

    private var isPlaceOpen: IsPlaceOpenUseCase = Injection.provideIsPlaceOpenUseCase()
    private var getMenu: GetMenuUseCase = Injection.provideGetMenuUseCase()
    private var setOrder: SetOrderUseCase = Injection.provideSetOrderUseCase()
    private val getMenuItemTypes: GetTypesUseCase = Injection.provideGetTypesUseCase()
    private val getMenuItemSubtypes: GetSubtypesUseCase = Injection.provideGetSubtypesUseCase()
    private val getOptionsData: GetOptionsUseCase = Injection.provideGetOptionsUseCase()

    override fun start() {

    }

    init {
        view.setPresenter(this)
    }

    /**
     * Types and subtypes are fetched one after the other on io. Each successful result is appended
     * to GlobalVars even if the other fails, and the lists are not cleared first. The view hears
     * success only when both succeed.
     */
    override suspend fun getTypes() {

        var getMenuTypesFetched = false
        var getMenuSubtypesFetched = false

        val result2 = withContext(provider.io) {
            val language = GlobalVars.language
            getMenuItemTypes.invoke(language)
        }

        val result3 = withContext(provider.io) {
            getMenuItemSubtypes.invoke()
        }

        when (result2) {

            is Result.Success -> {
                for (i in result2.data.indices) {
                    val menuTypeModel = LocalMenuTypeModel(
                        dbName = result2.data.map { it.dbName }[i],
                        vatType = result2.data.map { it.vatType }[i],
                        canComment = result2.data.map { it.canComment }[i],
                        localizedType = result2.data.map { it.localizedType }[i]
                    )

                    // Appended, not replaced, so calling getTypes again adds every type a second
                    // time.
                    GlobalVars.menuTypes.add(menuTypeModel)
                }
                getMenuTypesFetched = true
            }

            is Result.Error -> {
                getMenuTypesFetched = false
            }
        }

        when (result3) {

            is Result.Success -> {
                for (i in result3.data.indices) {
                    val menuSubtypeModel = LocalMenuSubtypeModel(
                        dbName = result3.data.map { it.dbName }[i],
                        localizedSubtype = result3.data.map { it.localizedType }[i]
                    )

                    GlobalVars.menuSubtypes.add(menuSubtypeModel)
                }
                getMenuSubtypesFetched = true
            }

            is Result.Error -> {
                getMenuSubtypesFetched = false
            }
        }

        if (getMenuTypesFetched && getMenuSubtypesFetched) {
            view.onTypesFetched()
        } else view.getTypesFailed()
    }

    override fun checkPlaceOpen(restaurantId: String) {

        // Fire-and-forget: nothing here reports the outcome to the view.
        scope.launch(provider.io) {
            isPlaceOpen.autoItemInvoke(restaurantId)
        }
    }

    override fun getRestaurantMenu(restaurant: String) {

        scope.launch(provider.io) {
            val myMenuRaw = MenuModelRaw(ArrayList())
            // getMenu fills myMenuRaw in place; on Success that object, not the result, holds the
            // items.
            getMenu.invoke(restaurant, myMenuRaw).let { result ->

                when (result) {

                    is Result.Success -> {
                        val myNewMenu = sortMenu(myMenuRaw)
                        // Runs on the io dispatcher, so the view is called off the main thread.
                        view.onMenuFetched(myNewMenu)
                    }

                    is Result.Error -> {
                        view.getMenuFailed()
                    }
                }
            }
        }
    }

    /**
     * Builds the sectioned menu from the flat raw list. Types and subtypes are matched by dbName
     * against GlobalVars.menuTypes and menuSubtypes, so getTypes must have filled those first. The
     * lists type, canComment, typeExpanded and subtypes are parallel and share one index per
     * section.
     */
    private fun sortMenu(myMenuRaw: MenuModelRaw): MenuModelStation {

        val myFinalMenu = MenuModelStation(typeExpanded = ArrayList(), canComment = ArrayList(), type = ArrayList(), subtypes = ArrayList())

        for (i in myMenuRaw.content.indices) {
            var localizedType = ""
            var canComment = 0
            // There is no break, so if several entries share a dbName, the last one wins. The same
            // applies to the lookups below.
            for (j in GlobalVars.menuTypes.indices) {
                if (GlobalVars.menuTypes[j].dbName == myMenuRaw.content.map { it.type }[i]) {
                    localizedType = GlobalVars.menuTypes[j].localizedType
                    canComment = GlobalVars.menuTypes[j].canComment
                }
            }

            // Sections are keyed by localized name, so two dbNames with the same localized type
            // share one section.
            if (!myFinalMenu.type.contains(localizedType))
            {
                myFinalMenu.type.add(localizedType)
                myFinalMenu.canComment.add(canComment)
                myFinalMenu.typeExpanded.add(false)
                myFinalMenu.subtypes.add(MenuSubtypeModel(ArrayList(), ArrayList(), ArrayList()))
            }
        }

        // extra empty section appended after all menu types
        myFinalMenu.type.add("")
        myFinalMenu.canComment.add(0)
        myFinalMenu.typeExpanded.add(false)
        myFinalMenu.subtypes.add(MenuSubtypeModel(ArrayList(), ArrayList(), ArrayList()))

        // Second pass: the type list is complete now, so indexOf finds each item's section.
        for (i in myMenuRaw.content.indices) {
            var typeIndex = -1
            for (j in GlobalVars.menuTypes.indices) {
                if (GlobalVars.menuTypes[j].dbName == myMenuRaw.content.map { it.type }[i]) {
                    typeIndex = myFinalMenu.type.indexOf(GlobalVars.menuTypes[j].localizedType)
                }
            }
            var subtypeIndex = ""
            for (j in GlobalVars.menuSubtypes.indices) {
                if (GlobalVars.menuSubtypes[j].dbName == myMenuRaw.content.map { it.subtype }[i]) {
                    subtypeIndex = GlobalVars.menuSubtypes[j].localizedSubtype
                }
            }

            // Within a type section, subtype, subtypeExpanded and items are parallel lists. A
            // subtype is created here even if none of its items is available, so its item lists
            // can stay empty.
            if (!myFinalMenu.subtypes[typeIndex].subtype.contains(subtypeIndex))
            {
                myFinalMenu.subtypes[typeIndex].subtype.add(subtypeIndex)
                myFinalMenu.subtypes[typeIndex].subtypeExpanded.add(false)
                myFinalMenu.subtypes[typeIndex].items.add(
                    MenuItemModel(
                        ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(),
                        ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList()
                    )
                )
            }
        }

        for (i in myMenuRaw.content.indices)
        {
            var typeIndex = -1
            for (j in GlobalVars.menuTypes.indices) {
                if (GlobalVars.menuTypes[j].dbName == myMenuRaw.content.map { it.type }[i]) {
                    typeIndex = myFinalMenu.type.indexOf(GlobalVars.menuTypes[j].localizedType)
                }
            }

            var subtypeIndex = ""
            for (j in GlobalVars.menuSubtypes.indices) {
                if (GlobalVars.menuSubtypes[j].dbName == myMenuRaw.content.map { it.subtype }[i]) {
                    subtypeIndex = GlobalVars.menuSubtypes[j].localizedSubtype
                }
            }

            // This relies on items and subtype having the same length, which the block above
            // keeps.
            for (j in myFinalMenu.subtypes[typeIndex].items.indices) {
                if (myFinalMenu.subtypes[typeIndex].subtype[j] == subtypeIndex) {
                    // Only items with availability 1 are shown; others still counted toward
                    // creating their subtype section above.
                    if (myMenuRaw.content.map { it.availability }[i] == 1) {
                        myFinalMenu.subtypes[typeIndex].items[j].id.add(myMenuRaw.content.map { it.id }[i])
                        myFinalMenu.subtypes[typeIndex].items[j].name.add(myMenuRaw.content.map { it.name }[i])
                        myFinalMenu.subtypes[typeIndex].items[j].price.add(myMenuRaw.content.map { it.price }[i])
                        myFinalMenu.subtypes[typeIndex].items[j].vat.add(myMenuRaw.content.map { it.vat }[i])
                        myFinalMenu.subtypes[typeIndex].items[j].priceExVat.add(
                            myMenuRaw.content.map { it.priceexvat }[i]
                        )
                        // Per-item state starts empty: quantity 0, no comments, collapsed. These
                        // lists stay index-aligned with id and name.
                        myFinalMenu.subtypes[typeIndex].items[j].quantity.add(0)
                        myFinalMenu.subtypes[typeIndex].items[j].localizedDescription.add(myMenuRaw.content.map { it.localizedDescription }[i])

                        myFinalMenu.subtypes[typeIndex].items[j].itemComment.add(ArrayList())
                        myFinalMenu.subtypes[typeIndex].items[j].commentAdded.add(ArrayList())
                        myFinalMenu.subtypes[typeIndex].items[j].itemCommentExpanded.add(false)

                        myFinalMenu.subtypes[typeIndex].items[j].canPreOrder.add(myMenuRaw.content.map { it.canPreOrder }[i])
                        myFinalMenu.subtypes[typeIndex].items[j].canTakeAway.add(myMenuRaw.content.map { it.canTakeAway }[i])
                        myFinalMenu.subtypes[typeIndex].items[j].hasOption.add(myMenuRaw.content.map { it.hasOption }[i])

                    }
                }
            }
        }
        return myFinalMenu
    }

    override fun getOptions(menuId: String) {
        scope.launch(provider.io) {
            getOptionsData.invoke(menuId).let { result ->

                when (result) {

                    is Result.Success -> {
                        view.optionsFetched()
                    }

                    is Result.Error -> {
                        view.optionsFetchFailed()
                    }
                }
            }
        }
    }

    override suspend fun createOrder(restaurantId: String, address: String, itemIds: ArrayList<Int>, itemNames: ArrayList<String>, itemQuants: ArrayList<Int>, itemPrices: ArrayList<Int>,
                             itemPricesExVat: ArrayList<Int>, itemComments: ArrayList<String>, itemOptionContentKeys: ArrayList<String>, itemHasOpt: ArrayList<Int>, totalPrice: Int,
                             totalPriceExVat: Int, totalFee: Int, totalNumOfItems: Int, currency: String, paymentRef: String, station: String, preOrder: Int, takeAway: Int,
                             tableService: Int, tableNumber: Int, optionNames: ArrayList<String>, optionPrices: ArrayList<Int>, optionPricesExVat: ArrayList<Int>,
                             optionContentKeys: ArrayList<String>)
    {
        // createOrder returns as soon as the coroutine is launched; the outcome arrives only
        // through orderCreated or orderFailed.
        scope.launch(provider.io) {
            // random key: 11 base-62 characters, "_" and a number of up to two digits
            var randomNumber = randomBase(11)
            randomNumber += "_"
            // toInt drops leading zeros, so "07" becomes 7 and the suffix is 0 to 99. Example key:
            // "aB3xY9kLm0Q_7".
            randomNumber += randomNibble(2).toInt()

            val o = OrderData(restaurantId, address, itemIds, itemNames, itemQuants, itemPrices, itemPricesExVat, itemComments, itemOptionContentKeys,
                    itemHasOpt, totalPrice, totalPriceExVat, totalFee, totalNumOfItems, currency, paymentRef, station, randomNumber, preOrder, takeAway,
                    tableService, tableNumber, optionNames, optionPrices, optionPricesExVat, optionContentKeys)

            setOrder.invoke(o).let { result ->

                when (result) {

                    is Result.Success -> {
                        view.orderCreated()
                    }

                    is Result.Error -> {
                        view.orderFailed()
                    }
                }
            }
        }
    }

    /**
     * Each character is drawn independently from 62 symbols, giving 62^11 possible strings for
     * length 11.
     */
    private fun randomBase(length: Int): String {
        return (1..length)
            .map { ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789").random() }
            .joinToString("")
    }

    /**
     * Returns exactly length decimal digits, which may begin with zeros.
     */
    private fun randomNibble(length: Int): String {
        return (1..length)
            .map { ("0123456789").random() }
            .joinToString("")
    }
}
