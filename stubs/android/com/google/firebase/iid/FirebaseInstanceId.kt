// Stand-in for Firebase's FirebaseInstanceId and InstanceIdResult: an id and a push token made
// once per install and kept in the app's SharedPreferences.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstanceId private constructor(private val app: FirebaseApp) {
    val instanceId: Task<InstanceIdResult>
        get() {
            val prefs = app.applicationContext.getSharedPreferences("com.google.firebase.iid", 0)
            val id = prefs.getString("id", null) ?: UUID.randomUUID().toString().replace("-", "").take(22)
            val token = prefs.getString("token", null) ?: "$id:${UUID.randomUUID()}"
            prefs.edit().putString("id", id).putString("token", token).apply()
            return Task(InstanceIdResult(id, token))
        }

    companion object {
        fun getInstance() = FirebaseInstanceId(
            FirebaseApp.default ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process"))
    }
}

data class InstanceIdResult(val id: String, val token: String)
