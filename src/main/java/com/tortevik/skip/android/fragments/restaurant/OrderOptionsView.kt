/*
 * Builds the order-options panel from view_order_options: a title, a close button, an options
 * table with a placeholder, two dividers and a bottom button. Init finds each child and sets fixed
 * sizes, margins and padding through LayoutFunctions. The close button, table, placeholder and
 * bottom button are public so the owner can wire them, while the title and dividers stay private.
 * setupHeight reports the height those fixed parts take.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.LayoutFunctions

class OrderOptionsView(context: Context, attrs: AttributeSet): RelativeLayout(context, attrs) {

    /**
     * Inflating with this as root attaches the layout's views to this RelativeLayout and returns
     * it, so every findViewById below searches the panel itself.
     */
    private val thisView: View = inflate(context, R.layout.view_order_options, this)

    private var layoutFunctions = LayoutFunctions()

    private var orderOptionsTitle: TextView
    var orderOptionsCloseBtn: ImageButton
    private var orderOptionsTitleDivider: View
    var orderOptionsTypeTable: RecyclerView
    var orderOptionsTablePlaceholder: View
    private var orderOptionsBtnDivider: View
    var orderOptionsBtn: TextView

    init {

        orderOptionsTitle = thisView.findViewById(R.id.order_options_title)
        layoutFunctions.setViewHeight(orderOptionsTitle, 80)
        layoutFunctions.setMargins(context, orderOptionsTitle, 16,0,16,0)

        orderOptionsCloseBtn = thisView.findViewById(R.id.order_options_close_btn)
        layoutFunctions.setViewWidth(context, orderOptionsCloseBtn, 64)
        layoutFunctions.setViewHeight(orderOptionsCloseBtn, 80)
        layoutFunctions.setPadding(context, orderOptionsCloseBtn, 20, 20, 20, 20)

        orderOptionsTitleDivider = thisView.findViewById(R.id.order_options_title_divider)
        layoutFunctions.setViewHeight(orderOptionsTitleDivider, 3)

        // The table and placeholder get no size here, unlike the other children.
        orderOptionsTypeTable = thisView.findViewById(R.id.order_options_type_table)

        orderOptionsTablePlaceholder = thisView.findViewById(R.id.order_options_table_placeholder)

        orderOptionsBtnDivider = thisView.findViewById(R.id.order_options_btn_divider)
        layoutFunctions.setViewHeight(orderOptionsBtnDivider, 3)

        orderOptionsBtn = thisView.findViewById(R.id.order_options_btn)
        layoutFunctions.setViewHeight(orderOptionsBtn, 80)

    }

    // Height of the fixed parts: title, dividers and button
    fun setupHeight(): Int {
        // Reads the heights init wrote into layoutParams, so it is valid only after init, and the
        // close button and table are not added; with heights of 80, 3, 3 and 80 pixels the result
        // is 166.
        return orderOptionsTitle.layoutParams.height + 0 + orderOptionsTitleDivider.layoutParams.height + orderOptionsBtnDivider.layoutParams.height + orderOptionsBtn.layoutParams.height
    }
}
