/*
 * Plain mutable vars in a companion object, not persisted, that live as long as the process and
 * that every screen reads and writes directly. LauncherActivity fills the login fields from
 * SharedPreference. TestApp.reset puts most fields back to these initial values between tests.
 */
package com.tortevik.skip.android.globals

import com.tortevik.skip.android.model.BadgeCountModel
import com.tortevik.skip.android.model.CustomCardModel
import com.tortevik.skip.android.model.LocalMenuSubtypeModel
import com.tortevik.skip.android.model.LocalMenuTypeModel
import com.tortevik.skip.android.model.MenuModelRestaurant
import com.tortevik.skip.android.model.MenuModelStation
import com.tortevik.skip.android.model.MenuOptionsModel
import com.tortevik.skip.android.model.NewOrderModel
import com.tortevik.skip.android.model.OrderInfoModel
import com.tortevik.skip.android.model.RestInfoModel
import com.tortevik.skip.android.model.UrlLinksModel

/**
 * The app's shared state: screen metrics, the logged-in user, the onboarding flags, the places,
 * menus, basket, cards and orders the screens read and write.
 */
class GlobalVars {
    companion object {
        // screen metrics in pixels, written by BaseActivity
        var actualScreenHeight = 0f
        var statusBarHeight = 0f
        var softBottomNavHeight = 0f
        var appToolBarHeight = 0
        var bottomNavViewHeight = 0
        var restRepoFirstItemHeight = 0

        var currentFragTag = ""
        var mainIsInFront = false
        /**
         * BaseActivity writes these two together, so after any onResume or onPause they are
         * opposite. Both start false until the first screen resumes.
         */
        var isAppInForeground = false
        var isAppInBackground = false
        var pushReroute = false
        var notificationCategory = ""
        var selectedQrCode: String? = null

        var onboarding = false
        var addingCardLater = false
        var addingProfileLater = false
        var refreshProfile = false

        /**
         * These three are null until LauncherActivity reads them, and it treats null or "" as not
         * logged in.
         */
        var loggedInUser: String? = null
        var userEmail: String? = null
        var userName: String? = null
        var emailToValidate = ""
        var nameToValidate = ""
        /**
         * Holds the code RegisterEmailActivity last sent, as a zero-padded string such as "0042",
         * replaced on every attempt.
         */
        var fourDigitNum = ""
        /**
         * Set from the lookup result in RegisterEmailActivity, and "" until a lookup succeeds.
         */
        var alreadyRegisteredUser = ""
        var alreadyRegisteredEmail = ""
        var alreadyRegisteredName = ""

        var deviceToken: String? = null
        var installationId: String? = null
        // the key of the menu texts the backend serves (description_<language>)
        var language = "english"
        // a setting, like the backend's address
        var publishableKey = "YOUR_PUBLISHABLE_KEY"

        var skipPlaces: MutableList<RestInfoModel> = mutableListOf()
        var selectedRestaurant = ""
        var selectedColorPalette = ""
        var selectedCurrency = ""
        var myUrlLinks: List<UrlLinksModel> = listOf()
        /**
         * handleMyCardsResult replaces this whole list on every successful card fetch.
         */
        var myCards: MutableList<CustomCardModel> = mutableListOf()

        var myOrders: MutableList<OrderInfoModel> = mutableListOf()
        var myPendingOrders: MutableList<OrderInfoModel> = mutableListOf()
        var myReadyOrders: MutableList<OrderInfoModel> = mutableListOf()
        var myCompletedOrders: MutableList<OrderInfoModel> = mutableListOf()
        var myCancelledOrders: MutableList<OrderInfoModel> = mutableListOf()
        var myBadges = BadgeCountModel(0, 0, 0, 0)

        /**
         * Each station menu starts with four empty lists, one per constructor argument, so screens
         * can read it before any menu loads.
         */
        var myMenu = MenuModelStation(arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf())
        var myPreOrderMenu = MenuModelStation(arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf())
        var myTakeAwayMenu = MenuModelStation(arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf())
        var myMenus: MutableList<MenuModelRestaurant> = mutableListOf()
        var myMenuOptions: MutableList<MenuOptionsModel> = mutableListOf()
        var menuTypes: MutableList<LocalMenuTypeModel> = mutableListOf()
        var menuSubtypes: MutableList<LocalMenuSubtypeModel> = mutableListOf()
        var newOrder: MutableList<NewOrderModel> = mutableListOf()
        var newOrderDense: MutableList<NewOrderModel> = mutableListOf()
    }
}
