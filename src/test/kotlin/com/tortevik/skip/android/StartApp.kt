package com.tortevik.skip.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start command (not one of the tests): starts the backend stand-in, launches
 * LauncherActivity, prints the screen it lands on and saves it to target/screenshot.png.
 * `-Demail=anna@example.com` starts with that user's login saved.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun start() {
        TestApp.reset()
        System.getProperty("email")?.let { TestApp.login(it) }
        val screen = TestApp.launch()
        TestApp.settle(5000)
        val fragment = (screen as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.isVisible }
        println("Screen: ${screen.javaClass.simpleName}" + (fragment?.let { " / ${it.javaClass.simpleName}" } ?: ""))
        val root = screen.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }
}
