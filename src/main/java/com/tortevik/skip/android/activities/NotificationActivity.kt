package com.tortevik.skip.android.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * This activity uses no XML layout and can be seen as a pass through activity.
 */
class NotificationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Finishing inside onCreate closes the activity before it shows anything.
        finish()
    }
}
