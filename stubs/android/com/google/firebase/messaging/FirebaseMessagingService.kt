// Stand-in for Firebase's FirebaseMessagingService and RemoteMessage: a plain service; a test
// delivers a push by starting it under Robolectric and calling onMessageReceived(RemoteMessage(map)).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
    open fun onNewToken(token: String) {}
}

class RemoteMessage(val data: Map<String, String>)
