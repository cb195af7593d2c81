package com.tortevik.skip.android.activities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.NotificationManager
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.fragments.maps.MapsFragment
import com.tortevik.skip.android.fragments.orders.OrderDetailsFragment
import com.tortevik.skip.android.fragments.orders.OrdersFragment
import com.tortevik.skip.android.fragments.restaurant.RestaurantFragment
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : BaseActivity(),
    SkipAPI.IMyOrdersListener,
    RestaurantFragment.IRestaurantFragmentListener,
    MapsFragment.IMapsFragmentListener,
    OrdersFragment.IOrdersFragmentListener,
    OrderDetailsFragment.IOrderDetailsFragmentListener,
    SkipAPI.IGetPlacesListener,
    SkipAPI.ICheckAppVersionListener,
    SkipAPI.ICheckEnvStatusListener,
    SkipAPI.IGetStationsListener {

    private val layoutFunctions = LayoutFunctions()

    lateinit var bottomNavView: BottomNavigationView
    private lateinit var bottomNavMenuView : BottomNavigationMenuView
    private lateinit var bottomNavOrdersItem : BottomNavigationItemView

    private lateinit var notificationBadgeYellow : View
    private lateinit var notificationBadge1 : View
    private lateinit var notificationBadge2 : View
    private lateinit var badgeViewYellow : View
    private lateinit var badgeTextView1 : TextView
    private lateinit var badgeTextView2 : TextView

    private lateinit var attentionBadgeBg : Drawable
    private lateinit var readyBadgeBg : Drawable

    private lateinit var orderStatusPopUp : OneButtonPopUp
    private lateinit var blurCover : FrameLayout


    /**
     * Must run before updateBadges, which reads every lateinit badge field set here.
     */
    private fun initializeBadges() {
        // Relies on the menu view being the first child of the bottom navigation view.
        bottomNavMenuView = bottomNavView.getChildAt(0) as BottomNavigationMenuView
        bottomNavOrdersItem = bottomNavMenuView.getChildAt(1)  as BottomNavigationItemView // 1 is the Orders tab
        val context = this

        val inflater = LayoutInflater.from(context)

        // attachToRoot is false, so the badges are inflated but not shown; updateBadges decides
        // when to add them.
        notificationBadgeYellow = inflater.inflate(R.layout.view_tabbar_badge_yellow, bottomNavMenuView as ViewGroup?, false)
        notificationBadge1 = inflater.inflate(R.layout.view_tabbar_badge_1, bottomNavMenuView as ViewGroup?, false)
        notificationBadge2 = inflater.inflate(R.layout.view_tabbar_badge_2, bottomNavMenuView as ViewGroup?, false)

        badgeViewYellow = notificationBadgeYellow.findViewById<View>(R.id.notification_badge_yellow)
        layoutFunctions.setViewDimensByHeightRef(badgeViewYellow, 6, 6)
        layoutFunctions.setMargins(context, badgeViewYellow, 14,0,0,0)
        badgeTextView1 = notificationBadge1.findViewById<TextView>(R.id.notification_badge_text_1)
        layoutFunctions.setViewDimensByHeightRef(badgeTextView1, 18, 18)
        layoutFunctions.setMargins(context, badgeTextView1, 10,0,0,0)
        badgeTextView2 = notificationBadge2.findViewById<TextView>(R.id.notification_badge_text_2)
        layoutFunctions.setViewDimensByHeightRef(badgeTextView2, 18, 18)
        layoutFunctions.setMargins(context, badgeTextView2, 20,0,0,0)


        // Throws if either badge background drawable cannot be loaded.
        attentionBadgeBg = ContextCompat.getDrawable(context, R.drawable.bg_notification_red_badge)!!
        readyBadgeBg = ContextCompat.getDrawable(context, R.drawable.bg_notification_green_badge)!!

    }

    /**
     * Rebuilds the Orders tab badges from GlobalVars.myBadges each time it is called.
     */
    private fun updateBadges() {
        var isAttention = 0
        var isReady = 0
        // Each badge is removed before it can be re-added, because addView on a view that already
        // has a parent throws.
        if (bottomNavOrdersItem.indexOfChild(notificationBadgeYellow) != -1) {
            bottomNavOrdersItem.removeView(notificationBadgeYellow)
        }
        if (bottomNavOrdersItem.indexOfChild(notificationBadge1) != -1) {
            bottomNavOrdersItem.removeView(notificationBadge1)
        }
        if (bottomNavOrdersItem.indexOfChild(notificationBadge2) != -1) {
            bottomNavOrdersItem.removeView(notificationBadge2)
        }
        if (GlobalVars.myBadges.cancelledBadges != 0 || GlobalVars.myBadges.modifiedBadges != 0) {
            isAttention = 1
        }
        if (GlobalVars.myBadges.readyBadges != 0) {
            isReady = 1
        }
        // The yellow dot depends only on not-ready orders and can appear alongside either numbered
        // badge.
        if (GlobalVars.myBadges.notReadyBadges > 0) {
            bottomNavOrdersItem.addView(notificationBadgeYellow)
        }
        // With both states, slot 1 shows a red "!" and slot 2 shows the green ready count, offset
        // further by its larger margin.
        if (isAttention == 1 && isReady ==1) {
            badgeTextView1.background = attentionBadgeBg
            badgeTextView2.background = readyBadgeBg
            badgeTextView1.text = "!"
            badgeTextView2.text = GlobalVars.myBadges.readyBadges.toString()
            bottomNavOrdersItem.addView(notificationBadge1)
            bottomNavOrdersItem.addView(notificationBadge2)
        } else if (isAttention == 1) {
            badgeTextView1.background = attentionBadgeBg
            badgeTextView1.text = "!"
            bottomNavOrdersItem.addView(notificationBadge1)
        } else if (isReady == 1) {
            badgeTextView1.background = readyBadgeBg
            badgeTextView1.text = GlobalVars.myBadges.readyBadges.toString()
            bottomNavOrdersItem.addView(notificationBadge1)
        }
        // Only when every badge count sums to zero are notifications cleared and the popup closed,
        // unless the category is "refunded" or "closed".
        if (GlobalVars.myBadges.cancelledBadges + 0 +
            GlobalVars.myBadges.readyBadges + GlobalVars.myBadges.modifiedBadges + GlobalVars.myBadges.notReadyBadges == 0) {
            if (GlobalVars.notificationCategory != "refunded" &&
                GlobalVars.notificationCategory != "closed") {
                clearNotifications()
                println("this happened updateBadges")
                closeOrderReadyPopup()
            }
        }


    }

    fun clearNotifications() {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Cancels every notification this app has posted, not only order ones.
        notificationManager.cancelAll()
    }


    private fun orderStatusPopUpAction() {
        // Making the cover clickable stops taps from reaching views behind the popup.
        blurCover.isClickable = true
        blurCover.isFocusable = true
        val heightInPOPUP_Diminished: Int = orderStatusPopUp.setUpHeights()
        // A negative translationY slides the popup up by the height returned from setUpHeights.
        val popupAnimation = ObjectAnimator.ofFloat(orderStatusPopUp, "translationY", -heightInPOPUP_Diminished.toFloat())
        // The cover fades in from fully transparent to 0.7 alpha over the same 250 ms.
        val fadeAnimation = ValueAnimator.ofFloat(0f, 0.7f)
        fadeAnimation.addUpdateListener { updatedAnimation ->
            val alphaValue = updatedAnimation.animatedValue as Float
            blurCover.alpha = alphaValue
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(popupAnimation, fadeAnimation)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250
        animatorSet.start()


        // Tapping the cover or the popup button closes the popup.
        blurCover.setOnClickListener{
            closeOrderReadyPopup()
        }

        orderStatusPopUp.popUpButton.setOnClickListener {
            closeOrderReadyPopup()
        }
    }



}
