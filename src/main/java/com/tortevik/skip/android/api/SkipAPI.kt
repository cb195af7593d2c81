/*
 * Exposes backend operations to the UI as fire-and-forget methods: each gets a use case from
 * Injection, launches a coroutine on the IO dispatcher in one shared scope, and passes the result
 * either to a caller's listener or to a top-level result handler on the main dispatcher. The scope
 * runs on the provider's main dispatcher under a SupervisorJob, so one failed call does not cancel
 * the others. Several calls read GlobalVars: loggedInUser must be set before getMyCards and
 * logStpError, and setUpFCM fills the token and installation id that updateDeviceInfo reads.
 * Timestamp and connectivity helpers complete the class.
 */
package com.tortevik.skip.android.api

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.tortevik.skip.android.domain.model.SetDeviceInfoDomain
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.model.MinAppInfo
import com.tortevik.skip.android.model.RestInfoModel
import com.tortevik.skip.data.CoroutinesDispatcherProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The middleware layer of the MVVM architecture**/
class SkipAPI {
    /**
     * Supplies the dispatchers used throughout: io runs the use cases and main receives the
     * results.
     */
    internal val provider: CoroutinesDispatcherProvider = Injection.provideCoroutinesDispatcherProvider()

    /**
     * Parent of every coroutine launched below; as a supervisor, a failing child does not cancel
     * this scope or the calls still running in it.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(provider.main + job)

    interface ICheckEnvStatusListener {
        fun checkEnvStatusResult(isResultValid: Boolean, envStatus: String)
    }

    /**
     * *@brief*. Gets the status of the online service.**/
    fun checkSkipEnvStatus(listener: ICheckEnvStatusListener) {
        // The use case is obtained on the calling thread before the launch; the coroutine only
        // invokes it.
        val checkEnvStatusUseCase = Injection.provideCheckEnvStatusUseCase()
        scope.launch(provider.io) {
            // The package-qualified name selects the top-level function of the same name, not this
            // member, and passes it this instance, the use case and the listener.
            com.tortevik.skip.android.api.checkSkipEnvStatus(this@SkipAPI, checkEnvStatusUseCase, listener)
        }
    }

    interface ICheckAppVersionListener {
        fun checkAppVersionResult(isResultValid: Boolean, appInfo: MinAppInfo)
    }

    /**
     * *@brief*. Gets the minimum required app version info.**/
    fun checkMyAppVersion(listener: ICheckAppVersionListener) {
        val checkAppVersionUseCase = Injection.provideCheckAppVersionUseCase()
        scope.launch(provider.io) {
            com.tortevik.skip.android.api.checkMyAppVersion(this@SkipAPI, checkAppVersionUseCase, listener)
        }
    }

    /**
     * *@brief*. Gets the URL links.**/
    fun getUrlLinks() {
        val getUrlLinksUseCase = Injection.provideGetUrlLinksUseCase()
        scope.launch(provider.io) {
            // No listener is taken here, so the outcome reaches only getUrlLinksResultLambda,
            // called on the main dispatcher.
            val result = getUrlLinksUseCase()
            withContext(provider.main) {
                getUrlLinksResultLambda(result)
            }
        }
    }

    interface IGetPlacesListener {
        fun getPlacesFailed()
        fun showPlaces(places: List<RestInfoModel>?)
    }

    /**
     * *@brief*. Gets restaurants and canteens info.**/
    fun getPlaces(listener: IGetPlacesListener) {
        val getRestUseCase = Injection.provideGetRestUseCase()
        scope.launch(provider.io) {
            getPlacesLambda(this@SkipAPI, getRestUseCase, listener)
        }
    }

    interface IGetStationsListener {
        fun onStationsReady(success: Boolean)
    }

    /**
     * *@brief*. Loads the stations of the given restaurant.**/
    fun getStations(restaurantId: String, listener: IGetStationsListener) {
        // Unlike the other calls, no use case is fetched here; restaurantId is passed through
        // unchanged to getStationsLambda.
        scope.launch(provider.io) {
            getStationsLambda(this@SkipAPI, restaurantId, listener)
        }
    }

    interface IMyOrdersListener {
        fun onOrdersReady(success: Boolean)
    }

    /**
     * *@brief*. Gets pending orders for user.**/
    fun getMyOrders(listener: IMyOrdersListener) {
        val getPendingOrdersUseCase = Injection.provideGetPendingOrdersUseCase()
        scope.launch(provider.io) {
            // A new GetMyOrdersBlock is built for each call and run inside the IO coroutine.
            GetMyOrdersBlock(this@SkipAPI, getPendingOrdersUseCase, listener).run()
        }
    }

    interface IMyCompletedOrdersListener {
        fun onCompletedOrdersReady(success: Boolean)
    }

    /**
     * *@brief*. Loads completed orders**/
    fun getMyCompletedOrders(listener: IMyCompletedOrdersListener) {
        val getCompletedOrdersUseCase = Injection.provideGetCompletedOrdersUseCase()
        scope.launch(provider.io) {
            GetMyCompletedOrdersLambda(this@SkipAPI, getCompletedOrdersUseCase, listener).run()
        }
    }

    /**
     * *@brief*. Gets the user enrolled cards**/
    fun getMyCards() {
        val getMyCardsUseCase = Injection.provideGetMyCardsUseCase()
        scope.launch(provider.io) {
            // Requires GlobalVars.loggedInUser to be non-null; otherwise the !! throws inside the
            // coroutine, after getMyCards has already returned to its caller.
            val result = getMyCardsUseCase(GlobalVars.loggedInUser!!)
            withContext(provider.main) {
                handleMyCardsResult(result)
            }
        }
    }

    /**
     * Initialises Firebase and requests the instance id asynchronously; only a successful task
     * stores the token and id and then sends device info, while a failure prints the exception and
     * leaves GlobalVars unchanged.
     */
    fun setUpFCM(context: Context) {
        FirebaseApp.initializeApp(context)
        val firebaseInstance = FirebaseInstanceId.getInstance()
        firebaseInstance.instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                println("getInstanceId failed: " + task.exception)

                return@addOnCompleteListener
            }

            GlobalVars.deviceToken = task.result?.token
            GlobalVars.installationId = task.result?.id

            // Called only after both globals are assigned, because updateDeviceInfo reads them
            // with !!.
            updateDeviceInfo(context)
        }
    }

    /**
     * Gathers app, device, permission and notification state on the calling thread, then sends it
     * as a SetDeviceInfoDomain through the use case on the IO dispatcher.
     */
    fun updateDeviceInfo(context: Context) {
        // Falls back to an empty string when no user is set or the stored user is empty.
        val customerId = if (GlobalVars.loggedInUser.isNullOrEmpty()) "" else GlobalVars.loggedInUser!!
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val appVersion = packageInfo.versionName
        val deviceModel = Build.MANUFACTURER + " " + Build.MODEL
        val osVersion = Build.VERSION.RELEASE
        val apiLevel = Build.VERSION.SDK_INT
        // Reported as enabled only when the permission is granted; any other result counts as
        // disabled.
        val locationPermission = if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) "disabled" else "enabled"
        val cameraPermission = if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) "disabled" else "enabled"
        val pushNotificationAlert = if (NotificationManagerCompat.from(context).areNotificationsEnabled()) "enabled" else "disabled"

        // Notification channels exist from Android O; below it the value is unknown, and if the
        // channel is not found it is an empty string, so API 25 gives unknown while API 30 without
        // that channel gives "".
        val pushNotificationBadge = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationManagerCompat.from(context).getNotificationChannel("fcm_default_channel")
            channel?.canShowBadge()?.let { if (it) "enabled" else "disabled" } ?: ""
        } else {
            "unknown"
        }

        val pushNotificationVibrate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationManagerCompat.from(context).getNotificationChannel("fcm_default_channel")
            channel?.shouldVibrate()?.let { if (it) "enabled" else "disabled" } ?: ""
        } else {
            "unknown"
        }

        val setDeviceInfoUseCase = Injection.provideSetDeviceInfoUseCase()
        scope.launch(provider.io) {
            // Arguments are positional and must stay in the constructor's order; installationId
            // and deviceToken are read here with !!, so a successful setUpFCM must come first.
            val domain = SetDeviceInfoDomain(
                customerId,
                GlobalVars.installationId!!,
                GlobalVars.deviceToken!!,
                appVersion,
                deviceModel,
                osVersion,
                apiLevel.toString(),
                GlobalVars.language,
                locationPermission,
                cameraPermission,
                pushNotificationAlert,
                pushNotificationBadge,
                pushNotificationVibrate
            )

            val result = setDeviceInfoUseCase(domain)
            withContext(provider.main) {
                updateDeviceInfoResultLambda(result)
            }
        }

    }

    /**
     * *@brief*. Updates the user's last restaurant and check-in time on backend.**/
    fun updateUserRestaurant(customerId: String, lastRestaurant: String) {
        // The timestamp is taken when this method is called, before the coroutine starts.
        val dateStr = getCurrentDateTime()

        val setLastRestUseCase = Injection.provideSetLastRestUseCase()
        scope.launch(provider.io) {
            val result = setLastRestUseCase(customerId, lastRestaurant, dateStr)
            withContext(provider.main) {
                updateUserRestaurantResultLambda(result)
            }
        }
    }

    /**
     * *@brief*. Logs an error message on backend log.**/
    fun logStpError(errorMsg: String) {
        val logStpErrorUseCase = Injection.provideLogStpErrorUseCase()
        scope.launch(provider.io) {
            // Same precondition as getMyCards: a null loggedInUser makes the !! throw inside the
            // coroutine.
            val result = logStpErrorUseCase(GlobalVars.loggedInUser!!, errorMsg)
            withContext(provider.main) {
                logStpErrorResultLambda(result)
            }
        }
    }

    fun getCurrentDateTime(): String {
        val currentDateTime = Date()
        // Uses a 24-hour clock and the formatter's default time zone, always giving a 19-character
        // date and time separated by a space.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("Swedish", "Sweden"))
        return dateFormatter.format(currentDateTime)
    }

    fun checkConnectivity(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // From API 23, a network counts as reachable when the active one uses Wi-Fi, cellular,
        // Ethernet or VPN transport; below it, any active network that is connected or connecting
        // counts.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing active network or missing capabilities returns false at once.
            val activeNetwork = cm.activeNetwork ?: return false
            val networkCapabilities = cm.getNetworkCapabilities(activeNetwork) ?: return false
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        } else {
            val activeNetworkInfo = cm.activeNetworkInfo
            activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }
    }

}
