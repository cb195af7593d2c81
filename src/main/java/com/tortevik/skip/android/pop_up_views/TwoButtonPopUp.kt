/*
 * Builds a two-button dialog view in a RelativeLayout. It inflates its layout, scales the title,
 * message and both button labels with screen width, and sizes the two dividers through
 * LayoutFunctions. Every child lookup and style step runs once in the constructor, and afterwards
 * callers reach the title, message, buttons and button container through public fields.
 * setUpHeights measures the inflated content at full screen width with no height limit and returns
 * the resulting height, so it should be called after the text is set for the value to match what
 * is shown.
 */
package com.tortevik.skip.android.pop_up_views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.LayoutFunctions

class TwoButtonPopUp(context: Context, attrs: AttributeSet): RelativeLayout(context, attrs){

    //Object
    private val layoutFunctions = LayoutFunctions()

    //View Objects
    var thisView: View
    var popupTitle: TextView
    var popUpMessage: TextView
    var verticalDivider: View
    var horizontalDivider: View
    var leftButton: TextView
    var rightButton: TextView
    var btnContainer: RelativeLayout

    /**
     * RelativeLayout.inflate is the inherited View.inflate; with this as the root it returns this,
     * not the layout's top child.
     */
    init{

        //Inflate layout
        this.thisView = RelativeLayout.inflate(context, R.layout.view_two_button_popup, this)

        //Scale factor relative to a 375dp wide screen
        val screenWidth = thisView.resources.displayMetrics.widthPixels
        val dips = thisView.resources.displayMetrics.density
        // An integer pixel width divided by a float density gives a float dp value; on a 375 dp
        // screen the factor is exactly 1.
        val scaleFactor = (screenWidth / dips) / 375f

        //Title
        popupTitle = thisView.findViewById(R.id.popup_2_title)
        layoutFunctions.setMargins(thisView.context, popupTitle, 16, 8, 16, 0)
        popupTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 56f * scaleFactor)

        //Message
        popUpMessage = thisView.findViewById(R.id.popup_2_message)
        layoutFunctions.setPadding(thisView.context, popUpMessage, 16, 0, 16, 16)
        popUpMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f * scaleFactor)

        //Vertical Divider
        verticalDivider = thisView.findViewById(R.id.popup_2_vertical_divider)
        layoutFunctions.setViewHeight(verticalDivider, 3)

        //Horizontal Divider
        horizontalDivider = thisView.findViewById(R.id.popup_2_horizontal_divider)
        layoutFunctions.setViewWidth(thisView.context, horizontalDivider, 3)

        //Buttons
        leftButton = thisView.findViewById(R.id.popup_2_left_button)
        rightButton = thisView.findViewById(R.id.popup_2_right_button)
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f * scaleFactor)
        // Both labels get the same scaled size, which is 21 dp on a 375 dp screen.
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f * scaleFactor)

        //Container
        btnContainer = thisView.findViewById(R.id.popup_2_btn_container)
    }

    fun setUpHeights(): Int{

        //Measure Constraints
        val screenWidth = context.resources.displayMetrics.widthPixels
        val measureWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY)
        val measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        //Re-Measure view
        thisView.measure(measureWidth, measureHeight)
        // The value is in pixels and is read only after measure has finished.
        return thisView.measuredHeight
    }
}
