/*
 * Builds a panel showing the details of the restaurant whose name equals
 * GlobalVars.selectedRestaurant. Construction inflates the layout, finds each child view and sizes
 * it through LayoutFunctions, then fills the texts from the matching entry in
 * GlobalVars.skipPlaces. Those globals must already be set before the view is created, because
 * they are read only once, in init. Afterwards a caller can read the total height from
 * setupHeights and handle the OK button through the public field.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions

/**
 * The constructor needs an AttributeSet, so the view is built by XML inflation or with an explicit
 * attribute set.
 */
class RestaurantInfoView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private val layoutFunctions = LayoutFunctions()
    private lateinit var restInfoTitle : TextView
    private lateinit var restInfoVenue : TextView
    private lateinit var restInfoCompanyName : TextView
    private lateinit var restInfoOrgNr : TextView
    private lateinit var restInfoEmailContainer : RelativeLayout
    private lateinit var restInfoEmailLink : TextView
    private lateinit var restInfoPhone : TextView
    private lateinit var restInfoAddress : TextView
    private lateinit var restInfoBtnDivider : View
    /**
     * Public, unlike the other views, so code outside this view can reach the OK button.
     */
    lateinit var restInfoOkBtn : TextView

    init {
        // With this as the root, the inflated children are attached to this LinearLayout, and v is
        // that same view, so the lookups below search them.
        val v = inflate(context, R.layout.view_restaurant_info, this)
        restInfoTitle = v.findViewById(R.id.rest_info_title)
        layoutFunctions.setMargins( context, restInfoTitle, 16, 0, 16, 0 )
        restInfoVenue = v.findViewById(R.id.rest_info_venue)
        layoutFunctions.setMargins( context, restInfoVenue, 16, 0, 16, 0 )
        restInfoCompanyName = v.findViewById(R.id.rest_info_company_name)
        layoutFunctions.setMargins( context, restInfoCompanyName, 16, 0, 16, 0 )
        restInfoOrgNr = v.findViewById(R.id.rest_info_org_nr)
        layoutFunctions.setMargins( context, restInfoOrgNr, 16, 0, 16, 0 )
        restInfoEmailContainer = v.findViewById(R.id.rest_info_email_container)
        layoutFunctions.setMargins( context, restInfoEmailContainer, 16, 0, 16, 0 )
        restInfoEmailLink = v.findViewById(R.id.rest_info_email_link)
        // The email link gets a 4 on one side only, while its siblings get 16 on two sides.
        layoutFunctions.setMargins( context, restInfoEmailLink, 4, 0, 0, 0 )
        restInfoPhone = v.findViewById(R.id.rest_info_phone)
        layoutFunctions.setMargins( context, restInfoPhone, 16, 0, 16, 0 )
        restInfoAddress = v.findViewById(R.id.rest_info_address)
        layoutFunctions.setMargins( context, restInfoAddress, 16, 0, 16, 0 )
        restInfoBtnDivider = v.findViewById(R.id.rest_info_btn_divider)
        // Only the divider and the button get a fixed height here, so setupHeights reads these two
        // values.
        layoutFunctions.setViewHeight(restInfoBtnDivider, 3 )
        restInfoOkBtn = v.findViewById(R.id.rest_info_ok_btn)
        layoutFunctions.setViewHeight(restInfoOkBtn, 80 )

        // Fill in the details of the currently selected restaurant
        for(i in 0 until GlobalVars.skipPlaces.size ) {
            // If no place matches, the texts keep their layout defaults; if several match, the
            // last one wins because each match overwrites. The title is never filled here.
            if( GlobalVars.skipPlaces[i].name == GlobalVars.selectedRestaurant ) {
                restInfoVenue.text = GlobalVars.skipPlaces[i].name
                restInfoCompanyName.text = context.getString(R.string.rest_info_company_name,
                    GlobalVars.skipPlaces[i].companyName)
                restInfoOrgNr.text = context.getString(R.string.rest_info_org_nr,
                    GlobalVars.skipPlaces[i].orgNumber)
                restInfoEmailLink.text = GlobalVars.skipPlaces[i].supportEmail
                restInfoPhone.text = context.getString(R.string.rest_info_phone,
                    GlobalVars.skipPlaces[i].telephone)
                // The arguments go to the format string in the order address, zip, city.
                restInfoAddress.text = context.getString(
                    R.string.rest_info_address,
                                                    GlobalVars.skipPlaces[i].address,
                                                    GlobalVars.skipPlaces[i].zip,
                                                    GlobalVars.skipPlaces[i].city  )
            }
        }
    }

    /**
     * Adds up layoutParams.height of the children, so it reflects assigned heights, not measured
     * ones. A wrap_content or match_parent height contributes its negative constant, -2 or -1. The
     * email link itself isn't counted; its container is.
     */
    fun setupHeights() : Float {
        return (
                0 +
                        restInfoTitle.layoutParams.height +
                        restInfoVenue.layoutParams.height +
                        restInfoCompanyName.layoutParams.height +
                        restInfoOrgNr.layoutParams.height +
                        restInfoEmailContainer.layoutParams.height +
                        restInfoPhone.layoutParams.height +
                        restInfoAddress.layoutParams.height +
                        restInfoBtnDivider.layoutParams.height +
                        restInfoOkBtn.layoutParams.height ).toFloat()
    }
}
