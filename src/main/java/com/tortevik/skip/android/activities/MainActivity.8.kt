package com.tortevik.skip.android.activities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.AsyncTask
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.fragments.maps.MapsFragment
import com.tortevik.skip.android.fragments.orders.OrderDetailsFragment
import com.tortevik.skip.android.fragments.orders.OrdersFragment
import com.tortevik.skip.android.fragments.restaurant.RestaurantFragment
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp

class MainActivity : BaseActivity(), SkipAPI.IMyOrdersListener,
    RestaurantFragment.IRestaurantFragmentListener, MapsFragment.IMapsFragmentListener,
    OrdersFragment.IOrdersFragmentListener, OrderDetailsFragment.IOrderDetailsFragmentListener,
    SkipAPI.IGetPlacesListener, SkipAPI.ICheckAppVersionListener, SkipAPI.ICheckEnvStatusListener,
    SkipAPI.IGetStationsListener {

    private lateinit var progressBar: ProgressBar
    lateinit var oneButtonPopUp: OneButtonPopUp
    lateinit var twoButtonPopUp: TwoButtonPopUp
    private lateinit var orderStatusPopUp: OneButtonPopUp
    private lateinit var blurCover: FrameLayout
    lateinit var mainProgressView: RelativeLayout
    lateinit var mainProgressBar: ProgressBar
    fun closeOrderReadyPopup() {
        // Detaches the cover's tap handler before the popup slides away.
        blurCover.setOnClickListener(null)
        val translateAnimator = ObjectAnimator.ofFloat(orderStatusPopUp, "translationY", 0f)
        val alphaAnimator = ValueAnimator.ofFloat(0.7f, 0f)
        alphaAnimator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            blurCover.alpha = alpha
        }
        val animationGroup = AnimatorSet()
        animationGroup.playTogether(translateAnimator, alphaAnimator)
        animationGroup.interpolator = DecelerateInterpolator()
        animationGroup.duration = 250
        animationGroup.start()
        // Cleared at once, so the cover stops taking touches during its 250 ms fade-out.
        blurCover.isClickable = false
        blurCover.isFocusable = false
    }

    private fun oneButtonNotification(listener: () -> Unit) {
        this.progressBar.visibility = View.GONE
        // While the popup is up, the cover is clickable, so touches landing on it are consumed.
        blurCover.isClickable = true
        blurCover.isFocusable = true
        val layout = oneButtonPopUp
        val height = layout.setUpHeights()
        // Slides the popup up by the height from setUpHeights; closeOneButtonPopup returns it to
        // 0, so 0 is its resting position.
        val translateAnimator = ObjectAnimator.ofFloat(layout, "translationY", -height.toFloat())
        // Fades the cover to 0.7, and the close methods fade back from 0.7, so these two values
        // must stay the same.
        val alphaAnimator = ValueAnimator.ofFloat(0f, 0.7f)
        alphaAnimator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            blurCover.alpha = alpha
        }
        val animationGroup = AnimatorSet()
        animationGroup.playTogether(translateAnimator, alphaAnimator)
        animationGroup.interpolator = DecelerateInterpolator()
        animationGroup.duration = 250
        animationGroup.start()
        val button = this.oneButtonPopUp.popUpButton
        // The listener runs as soon as the close animation starts, not when it ends.
        button.setOnClickListener {
            closeOneButtonPopup()
            listener()
        }
    }

    private fun closeOneButtonPopup() {

        val layout: RelativeLayout = oneButtonPopUp
        val translateAnimator = ObjectAnimator.ofFloat(layout, "translationY", 0f)
        val alphaAnimator = ValueAnimator.ofFloat(0.7f, 0f)
        alphaAnimator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            blurCover.alpha = alpha
        }
        val animationGroup = AnimatorSet()
        animationGroup.playTogether(translateAnimator, alphaAnimator)
        animationGroup.interpolator = DecelerateInterpolator()
        animationGroup.duration = 250
        animationGroup.start()
        // Undoes the hiding done when the popup opened.
        this.progressBar.visibility = View.VISIBLE
        blurCover.isClickable = false
        blurCover.isFocusable = false
    }

    private fun twoButtonNotification(rightListener: () -> Unit, leftListener: () -> Unit) {
        this.progressBar.visibility = View.GONE
        // The overlay stays visible with its spinner hidden. Neither button hides it; a caller
        // such as doNothing must do that.
        this.mainProgressView.visibility = View.VISIBLE
        this.mainProgressBar.visibility = View.GONE
        val layout = twoButtonPopUp
        val height = layout.setUpHeights()
        var notificationAnimator = ObjectAnimator.ofFloat(layout, "translationY", -height.toFloat())
        notificationAnimator.interpolator = DecelerateInterpolator()
        notificationAnimator.duration = 250
        notificationAnimator.start()
        val rightButton = this.twoButtonPopUp.rightButton
        // Both buttons slide the popup back out before running their action
        rightButton.setOnClickListener {
            // Each click replaces the shared animator with a new slide back to 0.
            notificationAnimator = ObjectAnimator.ofFloat(layout, "translationY", 0f)
            notificationAnimator.interpolator = DecelerateInterpolator()
            notificationAnimator.duration = 250
            notificationAnimator.start()
            rightListener()
        }
        val leftButton = this.twoButtonPopUp.leftButton
        leftButton.setOnClickListener {
            notificationAnimator = ObjectAnimator.ofFloat(layout, "translationY", 0f)
            notificationAnimator.interpolator = DecelerateInterpolator()
            notificationAnimator.duration = 250
            notificationAnimator.start()
            leftListener()
        }
    }

    fun doNothing() {
        this.mainProgressView.visibility = View.GONE
    }

    private fun closeApp() {
        // Finishes the activity and removes its task from the recents list.
        this.finishAndRemoveTask()
    }

    // Runs the environment check on the main thread once the background step has finished.
    private class InitiationTask(parent: MainActivity) : AsyncTask<Void?, Void?, Void?>() {
        /**
         * Keeps a strong reference to the activity for the task's lifetime.
         */
        val parent = parent
        override fun doInBackground(vararg params: Void?): Void? {
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // onPostExecute runs on the main thread, so this handler posts checkEnvStatus to the
            // end of that thread's queue.
            val handler = Handler()
            handler.post {
                parent.checkEnvStatus()
            }
        }

    }
}
