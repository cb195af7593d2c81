/*
 * Subclasses only supply a layout id. onCreate writes the screen metrics to GlobalVars before
 * setContentView, so views inflated from the layout can already read them. onResume and onPause
 * always set the two foreground flags to opposite values.
 */
package com.tortevik.skip.android.core

import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tortevik.skip.android.globals.GlobalVars

/**
 * Every screen's base: sets the content view from the layout the screen reports, keeps the screen
 * metrics the layouts scale against, and tells the push service whether the app is in front.
 */
abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int
    abstract fun setLayoutId(layoutId: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalVars.statusBarHeight = systemDimen("status_bar_height")
        GlobalVars.softBottomNavHeight = systemDimen("navigation_bar_height")
        // The height is the display height minus the status bar, so 2400 - 63 gives 2337 px; the
        // navigation bar height is kept separately and not subtracted here.
        GlobalVars.actualScreenHeight = resources.displayMetrics.heightPixels - GlobalVars.statusBarHeight
        setContentView(getLayoutId())
    }

    override fun onResume() {
        super.onResume()
        GlobalVars.isAppInForeground = true
        GlobalVars.isAppInBackground = false
    }

    override fun onPause() {
        super.onPause()
        GlobalVars.isAppInForeground = false
        GlobalVars.isAppInBackground = true
    }

    private fun systemDimen(name: String): Float {
        val id = Resources.getSystem().getIdentifier(name, "dimen", "android")
        // getIdentifier returns 0 when the dimension does not exist, and the height then falls
        // back to 0 px.
        return if (id > 0) Resources.getSystem().getDimensionPixelSize(id).toFloat() else 0f
    }
}
