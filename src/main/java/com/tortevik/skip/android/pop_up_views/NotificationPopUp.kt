/*
 * Inflates the notification layout into this LinearLayout, scales its title and message text to
 * the screen width, and reports the height the content needs. The constructor finds and styles
 * both TextViews once. Callers set text through the public fields and then call setUpHeights,
 * which measures again on every call, so it reflects any text set before it.
 */
package com.tortevik.skip.android.pop_up_views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.LayoutFunctions

class NotificationPopUp(context: Context, attrs: AttributeSet): LinearLayout(context, attrs){

    //Object
    private val layoutFunctions = LayoutFunctions()

    //View Objects
    var thisView: View
    /**
     * Public, and assigned only in init.
     */
    var notificationTitle: TextView
    var notificationMessage: TextView

    init{

        //Inflate layout
        this.thisView = inflate(context, R.layout.view_notification, this)

        //Scale factor relative to a 375dp wide screen
        val screenWidth = thisView.resources.displayMetrics.widthPixels
        val dips = thisView.resources.displayMetrics.density
        // The factor is the width in dp divided by 375. For example, 1080 px at density 3 gives
        // 360 dp and a factor of 0.96, so the 56 dp title becomes 53.76 dp.
        val scaleFactor = (screenWidth / dips) / 375f

        //Title
        notificationTitle = thisView.findViewById(R.id.notification_title)
        layoutFunctions.setMargins(thisView.context, notificationTitle, 16, 8, 16, 0)
        notificationTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 56f * scaleFactor)

        //Message
        notificationMessage = thisView.findViewById(R.id.notification_message)
        layoutFunctions.setPadding(thisView.context, notificationMessage, 16, 0, 16, 16)
        notificationMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f * scaleFactor)
    }

    fun setUpHeights(): Int{

        //Measure Constraints
        val screenWidth = context.resources.displayMetrics.widthPixels
        val measureWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY)
        // An UNSPECIFIED height lets the content grow to its natural height, which is what
        // measuredHeight then returns.
        val measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        //Re-Measure view
        thisView.measure(measureWidth, measureHeight)
        return thisView.measuredHeight
    }
}
