package com.tortevik.skip.android.skip_fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.tortevik.skip.android.R
import com.tortevik.skip.android.activities.LauncherActivity
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.activities.NotificationActivity
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class SkipFirebaseMessagingService: FirebaseMessagingService() {

	private lateinit var actIntent: Intent
	private var notificationTitle = ""
	private var notificationMessage = ""
	/**
	 * 0 for messages with no "badge" entry.
	 */
	private var badgeCount: Int? = 0

	override fun onMessageReceived(remoteMessage: RemoteMessage) {

		// get the badgeCount

		badgeCount = remoteMessage.data["badge"]?.toInt() ?: 0
		// Set for every message, whatever its category. A missing key is stored as the text
		// "null", because toString() is called on the nullable lookup.
		GlobalVars.selectedQrCode = remoteMessage.data["qrCode"].toString()

		// put the category into a string and do a when conditional

		var pushCategory = remoteMessage.data["category"].toString()

		// A missing or unknown category becomes "null" or another unmatched text and falls through
		// to the else branch.
		when (pushCategory) {

			// ********** OrderReady Category **********************************************//

			"orderReady.category" -> {
				println("order ready push category")

				// get values for custom push category

				val customPush = remoteMessage.data["customPush"].toString()
				val stationName = remoteMessage.data["station"].toString()
				val isTableService = remoteMessage.data["isTableService"].toString()

				// set the notification category to ready

				GlobalVars.notificationCategory = "ready"

				// set the notification title

				notificationTitle = getString(R.string.pushnot_ready_title)

				// set the notification body text

				if (isTableService == "1") {
					// Table service wins over customPush. Only when isTableService is not "1" does
					// customPush "1" put the station name into the body.
					notificationMessage = getString(R.string.pushnot_ready_body_table_service)
				} else {
					notificationMessage = if (customPush == "1") {
						getString(R.string.pushnot_ready_body_custom, stationName)
					} else {
						getString(R.string.pushnot_ready_body)
					}
				}

				// go to pushAction function

				pushAction(true)

			}

			// ********** OrderPreparing Category **********************************************//

			"orderPreparing.category" -> {
				println("order preparing push category")

				// set the notification category to preparing

				GlobalVars.notificationCategory = "preparing"

				// set the notification title

				notificationTitle = getString(R.string.pushnot_preparing_title)

				// set the notification body text

				notificationMessage = getString(R.string.pushnot_preparing_body)

				// go to pushAction function

				pushAction(true)

			}

			// ********** OrderCancelledStock Category **********************************************//

			"orderCancelledStock.category" -> {
				println("order cancelled outofstock push category")

				// set the notification category to cancelled out of stock

				GlobalVars.notificationCategory = "cancelledOutOfStock"

				// set the notification title

				notificationTitle = getString(R.string.pushnot_cancelled_title)

				// set the notification body text

				notificationMessage = getString(R.string.pushnot_cancelled_body_outofstock)

				// go to pushAction function

				pushAction(true)
			}

			// ********** OrderCancelledOther Category **********************************************//

			"orderCancelledOther.category" -> {
				println("order cancelled other push category")

				// set the notification category to cancelled other

				GlobalVars.notificationCategory = "cancelledOther"

				// set the notification title

				notificationTitle = getString(R.string.pushnot_cancelled_title)

				// set the notification body text

				notificationMessage = getString(R.string.pushnot_cancelled_body_other)

				// go to pushAction function

				pushAction(true)
			}

			// ********** OrderCancelledComment Category **********************************************//

			"orderCancelledComment.category" -> {
				println("order cancelled comment push category")

				// set the notification category to cancelled comment

				GlobalVars.notificationCategory = "cancelledComment"

				// set the notification title

				notificationTitle = getString(R.string.pushnot_cancelled_title)

				// set the notification body text

				notificationMessage = getString(R.string.pushnot_cancelled_body_comment)

				// go to pushAction function

				pushAction(true)
			}

			// ********** OrderCancelledClosing Category **********************************************//

			"orderCancelledClosing.category" -> {
				println("order cancelled closing push category")

				// set the notification category to cancelled closing

				GlobalVars.notificationCategory = "cancelledClosing"

				// set the notification title

				notificationTitle = getString(R.string.pushnot_cancelled_title)

				// set the notification body text

				notificationMessage = getString(R.string.pushnot_cancelled_body_closing)

				// go to pushAction function

				pushAction(true)
			}

			// ********** OrderRefunded Category **********************************************//

			"orderRefunded.category" -> {
				println("order refunded push category")

				// set the notification category to refunded

				GlobalVars.notificationCategory = "refunded"

				// set the notification title

				notificationTitle = getString(R.string.pushnot_refunded_title)

				// set the notification body text

				notificationMessage = getString(R.string.pushnot_refunded_body)

				// go to pushAction function

				pushAction(true)
			}

			// ********** OrderModified Category **********************************************//

			"orderModified.category" -> {
				println("order modified push category")

				// set the notification category to modified

				GlobalVars.notificationCategory = "modified"

				// set the notification title

				notificationTitle = getString(R.string.pushnot_modified_title)

				// set the notification body text

				notificationMessage = getString(R.string.pushnot_modified_body)

				// go to pushAction function

				pushAction(true)
			}

			// ********** OrderClosed Category **********************************************//

			"orderClosed.category" -> {
				// Sets the category and may refresh or reroute through pushAction, but shows no
				// notification, so the title and message fields are left unused.
				println("order closed push category")

				// set the notification category to closed

				GlobalVars.notificationCategory = "closed"

				// go to pushAction function

				pushAction(false)
			}

			// ********** Skip Message Category **********************************************//

			"skipMsg.category" -> {
				println("skip message push category")

				// set the notification category to skip message

				GlobalVars.notificationCategory = "skipMsg"

				// take title and body from the message payload

				notificationTitle = remoteMessage.data["title"].toString()
				notificationMessage = remoteMessage.data["body"].toString()

				// go to skipMsgAction function

				skipMsgAction()
			}

			// ********** Default **********************************************//

			else -> {
				println("undefined push category")
				GlobalVars.notificationCategory = ""

				// Unknown pushes are still routed, clearing the category, but never shown as a
				// notification.
				pushAction(false)
			}
		}
	}

	// ********** FUNCTION FOR SKIP MSG CATEGORY **********************************************//

	private fun skipMsgAction() {
		// Shows a notification in every case, passes badge 0, and never sets pushReroute, unlike
		// pushAction.
		if (GlobalVars.isAppInForeground || GlobalVars.isAppInBackground) {

			actIntent = Intent(this, NotificationActivity::class.java)

			// ********** display notification **********//

			createNotification(
				notificationTitle,
				notificationMessage,
				0,
				actIntent
			)

		} else {

			// direct to LauncherActivity

			actIntent = Intent(this, com.tortevik.skip.android.activities.LauncherActivity::class.java)
			actIntent.flags = FLAG_ACTIVITY_CLEAR_TOP

			// ********** display notification **********//

			createNotification(
				notificationTitle,
				notificationMessage,
				0, actIntent
			)
		}
	}

	// ********** FUNCTION TO SELECT ACTIVITY FOR PUSH **********************************************//

	private fun pushAction(sendNotification: Boolean) {

		// Three outcomes. Main screen visible: broadcast only, no reroute flag, no notification.
		// Other screen visible: reroute to MainActivity. App not in foreground: reroute to
		// MainActivity or LauncherActivity.
		if (GlobalVars.isAppInForeground) {

			if (GlobalVars.mainIsInFront) {

				// not a notification but refresh the main activity

				sendBroadcast(Intent("MAIN_FRAG_INTENT"))

			} else {

				// The reroute flag is set even when sendNotification is false and nothing is
				// shown.
				GlobalVars.pushReroute = true

				// direct to main activity

				actIntent = Intent(this, MainActivity::class.java)
				// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and finishes the screens
				// above it, instead of stacking a new copy.
				actIntent.flags =
					FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP

				actIntent.putExtra("PUSH_REROUTE_KEY", true)

				if (sendNotification){
					// ********** display notification **********//

					createNotification(
						notificationTitle,
						notificationMessage,
						badgeCount,
						actIntent
					)
				}
			}
			return
		} else {

			GlobalVars.pushReroute = true

			// Only a process already holding the background flag can open MainActivity directly.
			// Otherwise the app starts from LauncherActivity.
			if (GlobalVars.isAppInBackground) {

				// direct to main activity

				actIntent = Intent(this, MainActivity::class.java)
				actIntent.flags =
					FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP

				actIntent.putExtra("PUSH_REROUTE_KEY", true)

			} else {

				// direct to LauncherActivity

				actIntent = Intent(this, com.tortevik.skip.android.activities.LauncherActivity::class.java)
				actIntent.flags = FLAG_ACTIVITY_CLEAR_TOP

			}
			if (sendNotification) {

				// ********** display notification **********//

				createNotification(
					notificationTitle,
					notificationMessage,
					badgeCount,
					actIntent
				)
			}
		}
	}

	// ********** CREATE NOTIFICATION **********************************************//

	private fun createNotification(title: String?, messageBody: String, badge: Int?, actIntent: Intent) {
		// Request code 0 and FLAG_ONE_SHOT mean the tap intent can fire once. Each new
		// notification rebuilds it with the latest target.
		val pendingIntent = PendingIntent.getActivity(
			this, 0 /* Request code */, actIntent,
			PendingIntent.FLAG_ONE_SHOT
		)
		val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
		val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

		// ********** SET NOTIFICATION CHANNEL **********************************************//

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist only from API 26. Creating an existing channel again keeps its first
			// importance, so repeating this on every push changes nothing the user set.
			val channel =
				NotificationChannel(
					"fcm_default_channel",
					"Push Notification",
					NotificationManager.IMPORTANCE_HIGH
				)
			notificationManager.createNotificationChannel(channel)
		}
		// The vibrate pattern reads as delay, on, off, on, off: wait 1s, buzz 1s, pause 1s, buzz
		// 1s, pause 1s. Priority applies below API 26, and channel importance applies above.
		val notificationBuilder =
			NotificationCompat.Builder(this, "fcm_default_channel")
				.setSmallIcon(com.tortevik.skip.android.R.drawable.ic_notification)
				.setLargeIcon(
					BitmapFactory.decodeResource(
						resources,
						com.tortevik.skip.android.R.drawable.ic_notification
					)
				)
				.setContentTitle(title)
				.setContentText(messageBody)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setVibrate(
					longArrayOf(1000, 1000, 1000, 1000, 1000)
				)
				.setContentIntent(pendingIntent)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

		// ********** Create a Notification object and display notification **********//

		val notification =
				notificationBuilder.setNumber(badge!!).build()
		// A fixed id means each new push replaces the one already shown rather than adding
		// another.
		val notificationId = 0 /* ID of notification */
		notificationManager.notify(notificationId, notification)
	}

	/**
	 * The new token is always kept in GlobalVars. It is sent to the server only when a user is
	 * logged in.
	 */
	override fun onNewToken(token: String) {
		println("Refreshed token: $token")
		GlobalVars.deviceToken = token

		val loggedInUser = GlobalVars.loggedInUser

		if (!loggedInUser.isNullOrEmpty()) {

			val apiSend = SkipAPI()

			//update device info with new token
			apiSend.updateDeviceInfo(this)
		}

	}
}
