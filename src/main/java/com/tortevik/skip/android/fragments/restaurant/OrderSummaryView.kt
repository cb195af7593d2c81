/*
 * Builds the order summary panel. Construction inflates its layout into itself, looks up each
 * child view and gives most of them heights, widths or margins through LayoutFunctions.
 * setupHeights then adds up the heights of five fixed sections, leaving out both RecyclerViews and
 * the dividers. setupDefaultCard fills the card row from one CustomCardModel and can be called
 * again to replace it. This class sets no adapters or click listeners on the tables and buttons it
 * exposes, so that is done by whoever holds the view.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.CustomCardModel

/**
 * Takes a Context and an AttributeSet, the pair LayoutInflater passes when the view is declared in
 * XML; there is no constructor without attrs.
 */
class OrderSummaryView(context: Context, attrs: AttributeSet): RelativeLayout(context, attrs) {
    private val layoutFunctions: LayoutFunctions = LayoutFunctions()

    /**
     * Each view field is assigned once in init. The private ones are only sized there and, for
     * four containers, read by setupHeights; the public vars are the views other code can reach.
     */
    private val orderSumTitleContainer: RelativeLayout
    private val orderSumTitle: TextView
    var orderSumInfoBtn: ImageButton
    private val orderSumTitleDivider: View
    var orderSumTable: RecyclerView
    private val orderSumTotalContainer: RelativeLayout
    private val purchaseAgreementContainer: RelativeLayout
    private val purchaseAgreementStatement: TextView
    var purchaseAgreementBtn: TextView
    private val orderSumTotalText: TextView
    var orderSumNumOfItems: TextView
    var orderSumTotalPrice: TextView

    private val orderSumCardInfoContainer: RelativeLayout
    var orderSumCardIcon: ImageView
    var orderSumCardType: TextView
    var orderSumCardNumber: TextView
    var orderSumCardExp: TextView
    var orderSumChangeCardBtn: TextView

    var orderSumButtonContainer: RelativeLayout
    private val orderSumBtnDivider: View
    var orderSumBuyBtn: TextView

    /**
     * Found but never sized here, so its height comes from the layout file alone, and setupHeights
     * does not count it.
     */
    var orderSumCardTable: RecyclerView

    init {
        // With a non-null root, inflate attaches the layout's views to this view and returns the
        // root, so thisView is this view and each lookup below searches its new children.
        val thisView: View = RelativeLayout.inflate(context, R.layout.view_order_sum, this)

        // Each lookup is stored in a non-null property, so a layout missing one of these ids makes
        // the constructor throw instead of leaving a null field.
        orderSumTitleContainer = thisView.findViewById(R.id.order_sum_title_container)
        // Height-only calls take no Context, while width, size and margin calls do; the numbers
        // are passed through as given.
        layoutFunctions.setViewHeight(orderSumTitleContainer, 80)
        orderSumTitle = thisView.findViewById(R.id.order_sum_title)
        layoutFunctions.setMargins(thisView.context, orderSumTitle, 16, 0, 16, 0)
        orderSumInfoBtn = thisView.findViewById(R.id.order_sum_info_btn)
        layoutFunctions.setViewDimens(thisView.context, orderSumInfoBtn,44, 44)
        layoutFunctions.setMargins(thisView.context, orderSumInfoBtn, 0, 0, 16, 0)
        orderSumTitleDivider = thisView.findViewById(R.id.order_sum_title_divider)
        layoutFunctions.setViewHeight(orderSumTitleDivider, 3)
        // The item table gets no size or margins here, unlike the containers around it.
        orderSumTable = thisView.findViewById(R.id.order_sum_item_table)

        orderSumTotalContainer = thisView.findViewById(R.id.order_sum_total_container)
        layoutFunctions.setViewHeight(orderSumTotalContainer, 40)
        purchaseAgreementContainer = thisView.findViewById(R.id.purchase_agreement_container)
        layoutFunctions.setViewHeight(purchaseAgreementContainer, 40)
        purchaseAgreementStatement = thisView.findViewById(R.id.purchase_agreement_statement)
        layoutFunctions.setMargins(thisView.context, purchaseAgreementStatement, 16, 0, 0, 0)
        purchaseAgreementBtn = thisView.findViewById(R.id.purchase_agreement_link)
        layoutFunctions.setMargins(thisView.context, purchaseAgreementBtn, 4, 0, 16, 0)
        orderSumTotalText = thisView.findViewById(R.id.order_sum_total_text)
        layoutFunctions.setViewWidth(thisView.context, orderSumTotalText,42)
        layoutFunctions.setMargins(thisView.context, orderSumTotalText, 16, 0, 4, 0)
        orderSumNumOfItems = thisView.findViewById(R.id.order_sum_numOfItems)
        orderSumTotalPrice = thisView.findViewById(R.id.order_sum_total_price)
        layoutFunctions.setViewWidth(thisView.context,orderSumTotalPrice, 120)
        layoutFunctions.setMargins(thisView.context, orderSumTotalPrice,0, 0, 16, 0)

        orderSumCardInfoContainer = thisView.findViewById(R.id.order_sum_card_info_container)
        layoutFunctions.setViewHeight(orderSumCardInfoContainer, 56)
        orderSumCardIcon = thisView.findViewById(R.id.order_sum_card_icon)
        layoutFunctions.setViewDimens(thisView.context, orderSumCardIcon,32, 30)
        layoutFunctions.setMargins(thisView.context, orderSumCardIcon,16, 8, 0, 0)
        orderSumCardType = thisView.findViewById(R.id.order_sum_card_type)
        layoutFunctions.setViewHeight(orderSumCardType, 18)
        layoutFunctions.setMargins(thisView.context, orderSumCardType,8, 0, 0, 0)
        orderSumCardNumber = thisView.findViewById(R.id.order_sum_card_number)
        layoutFunctions.setViewHeight(orderSumCardNumber, 18)
        layoutFunctions.setMargins(thisView.context, orderSumCardNumber,8, 0, 8, 0)
        orderSumCardExp = thisView.findViewById(R.id.order_sum_card_exp)
        layoutFunctions.setViewWidth(thisView.context, orderSumCardExp,40)
        layoutFunctions.setViewHeight(orderSumCardExp, 18)
        layoutFunctions.setMargins(thisView.context, orderSumCardExp,0, 0, 4, 0)
        orderSumChangeCardBtn = thisView.findViewById(R.id.order_sum_change_card_btn)
        layoutFunctions.setViewWidth(thisView.context, orderSumChangeCardBtn,84)
        layoutFunctions.setMargins(thisView.context, orderSumChangeCardBtn,0, 0, 16, 0)

        orderSumButtonContainer = thisView.findViewById(R.id.order_sum_button_container)
        layoutFunctions.setViewHeight(orderSumButtonContainer, 80)
        orderSumBtnDivider = thisView.findViewById(R.id.order_sum_btn_divider)
        layoutFunctions.setViewHeight(orderSumBtnDivider, 3)
        // The buy button keeps the size from the layout file; only its container and divider are
        // sized.
        orderSumBuyBtn = thisView.findViewById(R.id.order_sum_buy_button)

        orderSumCardTable = thisView.findViewById(R.id.order_sum_card_table)
    }

    /**
     * Reads layoutParams.height, which for these five containers holds what setViewHeight stored
     * in init from 80, 40, 40, 56 and 80, and returns their sum. It changes no view, and both
     * tables and both dividers are left out of the total.
     */
    fun setupHeights(): Int {
        var height: Int = 0

        height += orderSumTitleContainer.layoutParams.height
        height += orderSumTotalContainer.layoutParams.height
        height += purchaseAgreementContainer.layoutParams.height

        height += orderSumCardInfoContainer.layoutParams.height

        height += orderSumButtonContainer.layoutParams.height

        return height
    }

    /**
     * Sets the icon, type text and number text by brand, then the expiry, so a later call fully
     * overwrites the card shown before.
     */
    fun setupDefaultCard(chosenCard: CustomCardModel){
        val cardTypeTxt: String
        // Only "company" picks the company label; "private" and every other value fall to the
        // private label, so a type of "business" shows as private.
        when(chosenCard.type){
            "private" -> cardTypeTxt = resources.getString(R.string.profile_my_cards_private)
            "company" -> cardTypeTxt = resources.getString(R.string.profile_my_cards_company)
            else -> cardTypeTxt = resources.getString(R.string.profile_my_cards_private)
        }
        // "visa", "mastercard" and "amex" get their own icon and type. Any other brand gets the
        // plain card icon, the type label alone and the common number format, so nothing of the
        // card shown before is left.
        when(chosenCard.brand){
            "visa" -> {
                orderSumCardIcon.setImageResource(R.mipmap.skip_visa)
                orderSumCardType.text = resources.getString(R.string.order_sum_card_type_visa, cardTypeTxt)
                orderSumCardNumber.text = resources.getString(R.string.order_sum_card_number_org, chosenCard.last4String)
            }
            "mastercard" -> {
                orderSumCardIcon.setImageResource(R.mipmap.skip_mastercard)
                orderSumCardType.text = resources.getString(R.string.order_sum_card_type_mc, cardTypeTxt)
                orderSumCardNumber.text = resources.getString(R.string.order_sum_card_number_org, chosenCard.last4String)
            }
            "amex" -> {
                // Amex is the only brand that formats its number with order_sum_card_number_amex;
                // the other three branches share order_sum_card_number_org, each given
                // last4String.
                orderSumCardIcon.setImageResource(R.mipmap.skip_amex)
                orderSumCardType.text = resources.getString(R.string.order_sum_card_type_amex, cardTypeTxt)
                orderSumCardNumber.text = resources.getString(R.string.order_sum_card_number_amex , chosenCard.last4String)
            }
            else -> {
                orderSumCardIcon.setImageResource(R.mipmap.skip_credit_card)
                // Unlike the named brands, the label is shown bare, not wrapped in a brand format
                // string.
                orderSumCardType.text = cardTypeTxt
                orderSumCardNumber.text = resources.getString(R.string.order_sum_card_number_org, chosenCard.last4String)
            }
        }
        // Set after the brand choice so the expiry is written for every brand, with endMonth and
        // endYear passed to the format in that order.
        orderSumCardExp.text = resources.getString(R.string.order_sum_card_exp , chosenCard.endMonth, chosenCard.endYear)

    }
}
