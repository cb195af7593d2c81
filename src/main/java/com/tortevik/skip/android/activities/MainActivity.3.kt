package com.tortevik.skip.android.activities

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.fragments.maps.MapsFragment
import com.tortevik.skip.android.fragments.orders.OrderDetailsFragment
import com.tortevik.skip.android.fragments.orders.OrdersFragment
import com.tortevik.skip.android.fragments.restaurant.RestaurantFragment
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.MinAppInfo
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp

class MainActivity : BaseActivity(), SkipAPI.IMyOrdersListener,
    RestaurantFragment.IRestaurantFragmentListener, MapsFragment.IMapsFragmentListener,
    OrdersFragment.IOrdersFragmentListener, OrderDetailsFragment.IOrderDetailsFragmentListener,
    SkipAPI.IGetPlacesListener, SkipAPI.ICheckAppVersionListener, SkipAPI.ICheckEnvStatusListener,
    SkipAPI.IGetStationsListener {


    /**
     * A single SkipAPI instance serves every request this activity makes.
     */
    private val networkFunctions = SkipAPI()


    lateinit var oneButtonPopUp: OneButtonPopUp
    lateinit var twoButtonPopUp: TwoButtonPopUp
    private lateinit var updateAppBtn: RelativeLayout
    lateinit var updateAppNotificationBadge: TextView

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // With a null intent these stay null, and the == true checks below treat that the same as
        // false.
        val pushReroute: Boolean? = intent?.getBooleanExtra("PUSH_REROUTE_KEY", false)
        val fromDetailedHistory: Boolean? = intent?.getBooleanExtra("FROM_DETAILED_HISTORY", false)

        if (pushReroute == true) {
            // The extra is removed so that handling this intent again does not repeat the reroute.
            intent?.removeExtra("PUSH_REROUTE_KEY")
            System.out.println("this happened onNewIntent")
            closeOrderReadyPopup()
            onPushReroute()
        }

        if (fromDetailedHistory == true) {
            intent?.removeExtra("FROM_DETAILED_HISTORY")

            // Re-show whichever fragment is currently visible, falling back to the map
            val prevMapFrag: Fragment? = supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG")
            val prevRestFrag: Fragment? =
                supportFragmentManager.findFragmentByTag("RESTAURANT_FRAG_TAG")
            val prevOrdersFrag: Fragment? =
                supportFragmentManager.findFragmentByTag("ORDERS_FRAG_TAG")
            val prevDetailsFrag: Fragment? =
                supportFragmentManager.findFragmentByTag("ORDER_DETAILS_FRAG_TAG")

            // If more than one tagged fragment exists, only the first visible one in this order is
            // re-shown: map, restaurant, orders, then details.
            when {
                prevMapFrag != null && prevMapFrag.isVisible -> replaceFragment(
                    prevMapFrag,
                    "MAPS_FRAG_TAG",
                    ""
                )
                prevRestFrag != null && prevRestFrag.isVisible -> replaceFragment(
                    prevRestFrag,
                    "RESTAURANT_FRAG_TAG",
                    ""
                )
                prevOrdersFrag != null && prevOrdersFrag.isVisible -> replaceFragment(
                    prevOrdersFrag,
                    "ORDERS_FRAG_TAG",
                    ""
                )
                prevDetailsFrag != null && prevDetailsFrag.isVisible -> replaceFragment(
                    prevDetailsFrag,
                    "ORDER_DETAILS_FRAG_TAG",
                    ""
                )
                else -> replaceFragment(MapsFragment(), "MAPS_FRAG_TAG", "")
            }
        }
    }


    /**
     * Startup chain: connectivity, then environment status, then app version, then data loading.
     * Each step starts the next only on success.
     */
    private fun checkEnvStatus() {
        if (networkFunctions.checkConnectivity(this)) {
            networkFunctions.checkSkipEnvStatus(this)
        } else {
            twoButtonPopUp.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_palette_yellow_base
                )
            )
            twoButtonPopUp.popupTitle.text = getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_network_btn_left)
            // The first callback retries this check and the second closes the app. Retrying
            // re-tests connectivity before calling the backend again.
            twoButtonNotification(::checkEnvStatus, ::closeApp)
        }
    }

    /**
     * When isResultValid is false, the backend did not answer. The user can retry from the
     * environment check or close the app.
     */
    override fun checkEnvStatusResult(isResultValid: Boolean, envStatus: String) {
        if (isResultValid) {
            // The status string is compared with its JSON quotes still attached, so only the exact
            // text "up" in quotes lets startup continue. Any other valid answer stops the app with
            // a close-only popup.
            if (envStatus == "\"up\"") {
                checkAppVersion()
            } else {
                oneButtonPopUp.popUpTitle.text = getString(R.string.notify_env_nok_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.notify_env_nok_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.notify_env_nok_btn)
                oneButtonNotification(::closeApp)
            }
        } else {
            twoButtonPopUp.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_palette_yellow_base
                )
            )
            twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
            twoButtonNotification(::checkEnvStatus, ::closeApp)
        }
    }


    private fun checkAppVersion() {
        networkFunctions.checkMyAppVersion(this)
    }

    override fun checkAppVersionResult(isResultValid: Boolean, appInfo: MinAppInfo) {
        if (isResultValid) {
            val currentVersionInfo: PackageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
            val currentVersion = currentVersionInfo.versionName
            val minAppVersion = appInfo.appVersionMin
            val latestVersion = appInfo.appVersionLatest

            // The installed version, the minimum and the latest must all go through the same
            // conversion so the comparisons below are consistent.
            val currentVersionInt = unifyVersion(currentVersion)
            val minAppVersionInt = unifyVersion(minAppVersion)
            val latestVersionInt = unifyVersion(latestVersion)

            System.out.println("currentVersion: " + currentVersionInfo.versionName)
            System.out.println("currentVersionInt: " + currentVersionInt)
            System.out.println("minAppVersion: " + appInfo.appVersionMin)
            System.out.println("minAppVersionInt: " + minAppVersionInt)
            System.out.println("latestVersion: " + appInfo.appVersionLatest)
            System.out.println("latestVersionInt: " + latestVersionInt)

            // This check relies on unifyVersion mapping version names to integers that order the
            // same way the versions do. Being exactly at the minimum still counts as allowed.
            if (currentVersionInt >= minAppVersionInt) {

                // A newer optional version exists: show the update button
                if (currentVersionInt < latestVersionInt) {
                    updateAppNotificationBadge.visibility = View.VISIBLE
                    updateAppBtn.visibility = View.VISIBLE

                    updateAppBtn.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(appInfo.appUrl)
                            startActivity(intent)
                        }
                    })
                }

                // This runs whether or not an optional update exists, so the update button never
                // blocks loading.
                initiateFragment()

            } else {
                oneButtonPopUp.popUpTitle.text = getString(R.string.update_needed_title)
                oneButtonPopUp.popUpMessage.text = getString(R.string.update_needed_message)
                oneButtonPopUp.popUpButton.text = getString(R.string.update_needed_btn)
                oneButtonNotification {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(appInfo.appUrl)
                    startActivity(intent)
                }
            }
        } else {
            twoButtonPopUp.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_palette_yellow_base
                )
            )
            twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
            // Retry repeats only the version check, because the environment was already confirmed
            // up.
            twoButtonNotification(::checkAppVersion, ::closeApp)
        }
    }


    private fun initiateFragment() {
        networkFunctions.getUrlLinks()
        // Cards and orders are requested only for a non-empty logged-in user. Places and URL links
        // are always requested.
        if (!GlobalVars.loggedInUser.isNullOrEmpty()) {
            networkFunctions.getMyCards()
            networkFunctions.getMyOrders(this)
        }
        networkFunctions.getPlaces(this)
    }
}
