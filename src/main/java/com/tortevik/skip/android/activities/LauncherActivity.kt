/*
 * Copies the three saved login strings from SharedPreference into GlobalVars before any other
 * screen runs, so anything that reads GlobalVars afterwards sees them. The next screen depends
 * only on loggedInUser, and a null value and an empty string both count as not registered.
 */
package com.tortevik.skip.android.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.tortevik.skip.android.activities.onboarding.GreetingsActivity
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.SharedPreference
import java.util.Locale

/**
 * The app's launcher. It uses no XML layout: it restores the saved login and takes the menu language
 * from the device's, then opens onboarding for a user not yet registered and MainActivity otherwise.
 */
class LauncherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = SharedPreference(context = this)
        GlobalVars.loggedInUser = prefs.getValueString("loggedInUserKey")
        GlobalVars.userEmail = prefs.getValueString("userEmailKey")
        GlobalVars.userName = prefs.getValueString("userNameKey")
        // the backend serves the menu texts in Swedish and English
        GlobalVars.language = if (Locale.getDefault().language == "sv") "swedish" else "english"

        val intent: Intent = if (GlobalVars.loggedInUser.isNullOrEmpty()) {
            Intent(this, GreetingsActivity::class.java)
        } else {
            Intent(this, MainActivity::class.java)
        }
        startActivity(intent)
        // Finishing takes the launcher off the back stack, so Back from the screen it opened does
        // not return here.
        finish()
    }
}
