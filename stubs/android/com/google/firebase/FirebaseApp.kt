// Stand-in for Firebase's FirebaseApp: remembers the application context of the default app.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        internal var default: FirebaseApp? = null

        fun initializeApp(context: Context): FirebaseApp =
            default ?: FirebaseApp(context.applicationContext).also { default = it }
    }
}
