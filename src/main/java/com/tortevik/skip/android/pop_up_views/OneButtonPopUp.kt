/*
 * Builds a single-button dialog view. It inflates its layout into this LinearLayout, scales the
 * title, message and button text by screen width, and fixes the divider and button heights through
 * LayoutFunctions. All lookups and styling happen once in the constructor, so the public view
 * fields are ready as soon as it returns. setUpHeights then measures the whole content at full
 * screen width and returns the height it needs.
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

class OneButtonPopUp(context: Context, attrs: AttributeSet): LinearLayout(context, attrs){

    //Object
    private val layoutFunctions = LayoutFunctions()

    //View Objects
    var thisView: View
    var popUpBg: LinearLayout
    var popUpTitle: TextView
    var popUpMessage: TextView
    var viewDivider: View
    var popUpButton: TextView

    /**
     * With this as the root, inflate attaches the layout and returns the root itself, so thisView
     * is the pop-up.
     */
    init{

        //Inflate layout
        this.thisView = inflate(context, R.layout.view_one_button_popup, this)

        //Views
        popUpBg = thisView.findViewById(R.id.popup_1_container)

        //Scale factor relative to a 375dp wide screen
        val screenWidth = thisView.resources.displayMetrics.widthPixels
        val dips = thisView.resources.displayMetrics.density
        // On a 412 dp wide screen the factor is 412/375, about 1.099, so the 21 dp button text
        // becomes about 23.07 dp.
        val scaleFactor = (screenWidth / dips) / 375f

        //Title
        popUpTitle = thisView.findViewById(R.id.popup_1_title)
        layoutFunctions.setMargins(thisView.context, popUpTitle, 16, 8, 16, 0)
        popUpTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 56f * scaleFactor)

        //Message
        popUpMessage = thisView.findViewById(R.id.popup_1_message)
        layoutFunctions.setPadding(thisView.context, popUpMessage, 16, 0, 16, 16)
        popUpMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f * scaleFactor)

        //Divider View
        viewDivider = thisView.findViewById(R.id.horizontal_divider_one)
        // The divider gets a fixed height, and the button's height is set the same way below.
        layoutFunctions.setViewHeight(viewDivider, 3)

        //Button
        popUpButton = thisView.findViewById(R.id.popup_1_button)
        layoutFunctions.setViewHeight(popUpButton, 64)
        popUpButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f * scaleFactor)
    }

    fun setUpHeights(): Int{

        //Measure Constraints
        val screenWidth = context.resources.displayMetrics.widthPixels
        val measureWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY)
        // A zero size with UNSPECIFIED leaves the height unconstrained, so the result is the
        // content's natural height at full screen width.
        val measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        //Re-Measure view
        thisView.measure(measureWidth, measureHeight)
        return thisView.measuredHeight
    }
}
