/*
 * Runs the restaurant screen's presenter. It loads localized menu types and subtypes into the
 * shared GlobalVars lists, then starts coroutines for opening-hours checks, menu loading, options
 * and order creation, each handled by a helper object given this presenter. sortMenu turns a raw
 * menu into nested sections and reads GlobalVars.menuTypes and menuSubtypes, so it only localizes
 * correctly once getTypes has filled those lists. Results go back through the view's callbacks.
 */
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

/**
 * Properties are initialized in the order they are declared, before the init block, so every use
 * case exists by the time the view receives this presenter.
 */
class RestaurantPresenter(internal val view: RestaurantContract.IView): BasePresenter(), RestaurantContract.IPresenter {

    /**
     * These are internal so code in the same module, such as the helper objects built with this
     * presenter, can reach the use cases.
     */
    internal var isPlaceOpen: IsPlaceOpenUseCase = Injection.provideIsPlaceOpenUseCase()
    internal var getMenu: GetMenuUseCase = Injection.provideGetMenuUseCase()
    internal var setOrder: SetOrderUseCase = Injection.provideSetOrderUseCase()
    private val getMenuItemTypes: GetTypesUseCase = Injection.provideGetTypesUseCase()
    internal val getMenuItemSubtypes: GetSubtypesUseCase = Injection.provideGetSubtypesUseCase()
    internal val getOptionsData: GetOptionsUseCase = Injection.provideGetOptionsUseCase()

    override fun start() {

    }

    init {
        // Registers this presenter with the view as soon as it is constructed, so the view can
        // call back into it.
        view.setPresenter(this)
    }

    /**
     * Runs the two fetches one after the other, each on provider.io, then handles both results.
     * The view is told of success only when both succeed.
     */
    override suspend fun getTypes() {

        // Each flag stays false unless its branch below reaches the end of the Success case.
        var getMenuTypesFetched = false
        var getMenuSubtypesFetched = false

        val typesResult = withContext(provider.io) {
            getMenuItemTypes.invoke(GlobalVars.language)
        }

        val subtypesResult = withContext(provider.io) {
            // The subtype fetch runs only after the type fetch returns, so the two do not overlap.
            RestaurantPresenterGetTypesResultSubtype(this@RestaurantPresenter).process()
        }

        when (typesResult) {

            is Result.Success -> {
                // Each type is appended to GlobalVars.menuTypes. Nothing here clears the list
                // first.
                for (i in typesResult.data.indices) {
                    val menuTypeModel = LocalMenuTypeModel(
                        dbName = typesResult.data.map { it.dbName }[i],
                        vatType = typesResult.data.map { it.vatType }[i],
                        canComment = typesResult.data.map { it.canComment }[i],
                        localizedType = typesResult.data.map { it.localizedType }[i]
                    )

                    GlobalVars.menuTypes.add(menuTypeModel)
                }
                getMenuTypesFetched = true
            }

            is Result.Error -> {
                getMenuTypesFetched = false
            }
        }

        // Subtypes are added even if the type fetch failed, so GlobalVars can be partly filled
        // after a reported failure.
        when (subtypesResult) {

            is Result.Success -> {
                for (i in subtypesResult.data.indices) {
                    val menuSubtypeModel = LocalMenuSubtypeModel(
                        dbName = subtypesResult.data.map { it.dbName }[i],
                        localizedSubtype = subtypesResult.data.map { it.localizedType }[i]
                    )

                    GlobalVars.menuSubtypes.add(menuSubtypeModel)
                }
                getMenuSubtypesFetched = true
            }

            is Result.Error -> {
                getMenuSubtypesFetched = false
            }
        }

        // Example: types succeed and subtypes fail, so getTypesFailed is called, yet the types
        // already sit in GlobalVars.menuTypes.
        if (getMenuTypesFetched && getMenuSubtypesFetched) {
            view.onTypesFetched()
        } else view.getTypesFailed()
    }

    override fun checkPlaceOpen(restaurantId: String) {

        // The outcome reaches the view through CheckPlaceOpenCoroutine, on the main dispatcher.
        scope.launch(provider.io) {
            CheckPlaceOpenCoroutine(this@RestaurantPresenter, restaurantId)()
        }
    }

    /**
     * Returns right after launching. The menu work happens in the helper on provider.io.
     */
    override fun getRestaurantMenu(restaurant: String) {

        scope.launch(provider.io) {
            RestaurantPresenterGetRestaurantMenu(this@RestaurantPresenter, restaurant).process()
        }
    }

    /**
     * Builds a menu of parallel lists in three passes over the raw content. Within one type
     * section, the type, canComment, typeExpanded and subtypes entries share an index. Inside a
     * section, subtype, subtypeExpanded and items share an index.
     */
    internal fun sortMenu(myMenuRaw: MenuModelRaw): MenuModelStation {

        val myFinalMenu = MenuModelStation(typeExpanded = ArrayList(), canComment = ArrayList(), type = ArrayList(), subtypes = ArrayList())

        // First pass: collects the distinct localized type names in order of first appearance. A
        // type with no match in GlobalVars.menuTypes becomes an empty name with canComment 0.
        for (i in myMenuRaw.content.indices) {
            var localizedType = ""
            var canComment = 0
            // If several entries share a dbName, the last match wins.
            for (j in GlobalVars.menuTypes.indices) {
                if (GlobalVars.menuTypes[j].dbName == myMenuRaw.content.map { it.type }[i]) {
                    localizedType = GlobalVars.menuTypes[j].localizedType
                    canComment = GlobalVars.menuTypes[j].canComment
                }
            }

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
        // Example: raw types A, X, B, with A mapped to "Drinks", B to "Food" and X unknown, give
        // "Drinks", "", "Food", and then this trailing "". indexOf("") returns 1, so the trailing
        // section receives no items.
        myFinalMenu.canComment.add(0)
        myFinalMenu.typeExpanded.add(false)
        myFinalMenu.subtypes.add(MenuSubtypeModel(ArrayList(), ArrayList(), ArrayList()))

        // Second pass: the type list is complete now, so indexOf finds each item's section. An
        // item whose type is missing from GlobalVars.menuTypes goes to the section with the empty
        // name, which the first pass made for it.
        for (i in myMenuRaw.content.indices) {
            // Starts from the first empty-named section, so unmatched types fall there.
            var typeIndex = myFinalMenu.type.indexOf("")
            for (j in GlobalVars.menuTypes.indices) {
                if (GlobalVars.menuTypes[j].dbName == myMenuRaw.content.map { it.type }[i]) {
                    typeIndex = myFinalMenu.type.indexOf(GlobalVars.menuTypes[j].localizedType)
                }
            }
            // A subtype missing from GlobalVars.menuSubtypes is grouped under an empty subtype
            // name.
            var localizedSubtype = ""
            for (j in GlobalVars.menuSubtypes.indices) {
                if (GlobalVars.menuSubtypes[j].dbName == myMenuRaw.content.map { it.subtype }[i]) {
                    localizedSubtype = GlobalVars.menuSubtypes[j].localizedSubtype
                }
            }

            // A subtype group is created for every item, whether or not the item is available. A
            // group whose items all have an availability other than 1 therefore stays with empty
            // lists.
            if (!myFinalMenu.subtypes[typeIndex].subtype.contains(localizedSubtype))
            {
                myFinalMenu.subtypes[typeIndex].subtype.add(localizedSubtype)
                myFinalMenu.subtypes[typeIndex].subtypeExpanded.add(false)
                // MenuItemModel stores its items column-wise: the third pass appends one entry to
                // each list, so a single index across all the lists describes one item.
                myFinalMenu.subtypes[typeIndex].items.add(
                    MenuItemModel(
                        ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(),
                        ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList()
                    )
                )
            }
        }

        // Third pass: finds each item's section and subtype again, exactly as the second pass
        // does, then appends its data.
        for (i in myMenuRaw.content.indices)
        {
            var typeIndex = myFinalMenu.type.indexOf("")
            for (j in GlobalVars.menuTypes.indices) {
                if (GlobalVars.menuTypes[j].dbName == myMenuRaw.content.map { it.type }[i]) {
                    typeIndex = myFinalMenu.type.indexOf(GlobalVars.menuTypes[j].localizedType)
                }
            }

            var localizedSubtype = ""
            for (j in GlobalVars.menuSubtypes.indices) {
                if (GlobalVars.menuSubtypes[j].dbName == myMenuRaw.content.map { it.subtype }[i]) {
                    localizedSubtype = GlobalVars.menuSubtypes[j].localizedSubtype
                }
            }

            // Looping over items.indices works because subtype and items grew together in the
            // second pass, so subtype[j] names items[j].
            for (j in myFinalMenu.subtypes[typeIndex].items.indices) {
                if (myFinalMenu.subtypes[typeIndex].subtype[j] == localizedSubtype) {
                    // Only items with availability equal to 1 are listed. All other items are
                    // dropped from the result.
                    if (myMenuRaw.content.map { it.availability }[i] == 1) {
                        myFinalMenu.subtypes[typeIndex].items[j].id.add(myMenuRaw.content.map { it.id }[i])
                        myFinalMenu.subtypes[typeIndex].items[j].name.add(myMenuRaw.content.map { it.name }[i])
                        myFinalMenu.subtypes[typeIndex].items[j].price.add(myMenuRaw.content.map { it.price }[i])
                        myFinalMenu.subtypes[typeIndex].items[j].vat.add(myMenuRaw.content.map { it.vat }[i])
                        myFinalMenu.subtypes[typeIndex].items[j].priceExVat.add(
                            myMenuRaw.content.map { it.priceexvat }[i]
                        )
                        // Every listed item starts with quantity 0, its own empty comment lists
                        // and a collapsed comment area.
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

    /**
     * Returns at once; the helper fetches the options for menuId on provider.io.
     */
    override fun getOptions(menuId: String) {
        scope.launch(provider.io) {
            RestaurantPresenterGetOptions(this@RestaurantPresenter, menuId).process()
        }
    }

    override suspend fun createOrder(restaurantId: String, address: String, itemIds: ArrayList<Int>, itemNames: ArrayList<String>, itemQuants: ArrayList<Int>, itemPrices: ArrayList<Int>,
                             itemPricesExVat: ArrayList<Int>, itemComments: ArrayList<String>, itemOptionContentKeys: ArrayList<String>, itemHasOpt: ArrayList<Int>, totalPrice: Int,
                             totalPriceExVat: Int, totalFee: Int, totalNumOfItems: Int, currency: String, paymentRef: String, station: String, preOrder: Int, takeAway: Int,
                             tableService: Int, tableNumber: Int, optionNames: ArrayList<String>, optionPrices: ArrayList<Int>, optionPricesExVat: ArrayList<Int>,
                             optionContentKeys: ArrayList<String>)
    {
        // createOrder returns as soon as the coroutine is launched; the outcome arrives only
        // through createOrderResult.
        scope.launch(provider.io) {
            // All lists and totals are passed on unchanged, and the helper does the work on
            // provider.io.
            CreateOrderCoroutine(this@RestaurantPresenter, restaurantId, address, itemIds, itemNames, itemQuants, itemPrices, itemPricesExVat, itemComments,
                    itemOptionContentKeys, itemHasOpt, totalPrice, totalPriceExVat, totalFee, totalNumOfItems, currency, paymentRef, station, preOrder,
                    takeAway, tableService, tableNumber, optionNames, optionPrices, optionPricesExVat, optionContentKeys)()
        }
    }

    /**
     * Picks each character on its own from the 62 letters and digits using Kotlin's
     * String.random(). A length of 0 or less gives an empty range and so an empty string; for
     * example, a length of 3 yields three such characters.
     */
    internal fun randomBase(length: Int): String {
        return (1..length)
            .map { ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789").random() }
            .joinToString("")
    }

    /**
     * Same as randomBase but draws from digits only. The result is a String, so leading zeros are
     * kept: a length of 4 can give "0371".
     */
    internal fun randomNibble(length: Int): String {
        return (1..length)
            .map { ("0123456789").random() }
            .joinToString("")
    }
}
