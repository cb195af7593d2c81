/*
 * Wraps one private SharedPreferences file named "Skip" with typed save and read calls. Each save
 * uses apply(), so it writes to disk in the background after updating memory. Missing keys read as
 * null, 0 or false, so an absent value cannot be told apart from a stored 0 or false.
 */
package com.tortevik.skip.android.globals

import android.content.Context
import android.content.SharedPreferences

class SharedPreference(val context: Context) {
    private val preferencesId: String = "Skip"
    private val sharedPref : SharedPreferences = context.getSharedPreferences(preferencesId, Context.MODE_PRIVATE)

    fun save(KEY_NAME: String, text: String) {
        sharedPref.edit().putString(KEY_NAME, text).apply()
    }

    fun save(KEY_NAME: String, value: Int) {
        sharedPref.edit().putInt(KEY_NAME, value).apply()
    }

    fun save(KEY_NAME: String, status: Boolean) {
        sharedPref.edit().putBoolean(KEY_NAME, status).apply()
    }

    fun getValueString(KEY_NAME: String): String? {
        return sharedPref.getString(KEY_NAME, null)
    }

    fun getValueInt(KEY_NAME: String): Int {
        return sharedPref.getInt(KEY_NAME, 0)
    }

    fun getValueBoolean(KEY_NAME: String): Boolean {
        return sharedPref.getBoolean(KEY_NAME, false)
    }

    /**
     * Removes every key in this file, not just the keys one caller wrote.
     */
    fun clearSharedPreference() {
        sharedPref.edit().clear().apply()
    }
}
