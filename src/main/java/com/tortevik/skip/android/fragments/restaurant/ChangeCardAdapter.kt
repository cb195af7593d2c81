/*
 * Lists saved payment cards so one can be picked. updateItems takes five parallel lists, where
 * index i of each describes the same card. The row count comes from cardNumber, so the other four
 * lists must be at least that long or binding throws IndexOutOfBoundsException. Each bind builds a
 * type label from cardType, then picks the icon, title and number format from cardBrand, and
 * resets the row background to the yellow base colour. A tap paints the row in okColor and reports
 * its position to the IChangeCardListener; the highlight stays until the row is bound again.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R

class ChangeCardAdapter(private val listener: IChangeCardListener) : RecyclerView.Adapter<ChangeCardAdapter.ViewHolderChangeCard>(){

    /**
     * These are parallel lists: position i in each one refers to the same card.
     */
    private var cardBrand: List<String> = emptyList()
    private var cardType: List<String> = emptyList()
    private var cardNumber: List<String> = emptyList()
    private var cardExpMonth: List<Int> = emptyList()
    private var cardExpYear: List<Int> = emptyList()

    fun updateItems(cardBrand: List<String>, cardType: List<String>, cardNumber : List<String>,
                    cardExpMonth: List<Int>, cardExpYear: List<Int> ){
        this.cardBrand = cardBrand
        this.cardType = cardType
        this.cardNumber = cardNumber
        this.cardExpMonth = cardExpMonth
        this.cardExpYear = cardExpYear
        // Rebinding every row also clears any okColor highlight left by an earlier tap, because
        // onBindViewHolder resets the background.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderChangeCard {
        val view = LayoutInflater.from(parent.context).inflate(R.layout._rv_item_change_card_repo,
                parent, false)
        return ViewHolderChangeCard(view, listener)
    }

    override fun getItemCount(): Int {
        // The row count follows cardNumber alone.
        return cardNumber.size
    }

    override fun onBindViewHolder(holder: ViewHolderChangeCard, position: Int) {

        // Month and year are passed as Ints into the order_sum_card_exp format string, and that
        // string decides how they are padded.
        holder.changeCardExp.text = holder.itemView.resources.getString(R.string.order_sum_card_exp, cardExpMonth[position], cardExpYear[position])
        var cardTypeTxt = ""
        // Only "company" gets the company label. "private" and every other value fall back to the
        // private label.
        when (cardType[position]) {
            "private" ->{
                cardTypeTxt = holder.itemView.resources.getString(R.string.profile_my_cards_private)
            }
            "company" -> {
                cardTypeTxt = holder.itemView.resources.getString(R.string.profile_my_cards_company)
            }
            else -> {
                cardTypeTxt = holder.itemView.resources.getString(R.string.profile_my_cards_private)

            }
        }

        // "mastercard", "visa" and "amex" get their own icon and type, and amex uses its own number
        // format. Any other brand gets the plain card icon, the type label alone and the common
        // number format, so a recycled row keeps nothing of the card it showed before.
        when (cardBrand[position]){
            "mastercard" -> {
                holder.changeCardIcon.setImageResource(R.mipmap.skip_mastercard)
                holder.changeCardType.text = holder.itemView.resources
                        .getString(R.string.order_sum_card_type_mc,
                                cardTypeTxt)
                holder.changeCardNumber.text = holder.itemView.resources
                        .getString(R.string.order_sum_card_number_org,
                                cardNumber[position])
            }
            "visa" -> {
                holder.changeCardIcon.setImageResource(R.mipmap.skip_visa)
                holder.changeCardType.text = holder.itemView.resources
                        .getString(R.string.order_sum_card_type_visa,
                                cardTypeTxt)
                holder.changeCardNumber.text = holder.itemView.resources
                        .getString(R.string.order_sum_card_number_org,
                                cardNumber[position])
            }
            "amex" -> {
                holder.changeCardIcon.setImageResource(R.mipmap.skip_amex)
                holder.changeCardType.text = holder.itemView.resources
                        .getString(R.string.order_sum_card_type_amex,
                                cardTypeTxt)
                holder.changeCardNumber.text = holder.itemView.resources
                        .getString(R.string.order_sum_card_number_amex,
                                cardNumber[position])
            }
            else -> {
                holder.changeCardIcon.setImageResource(R.mipmap.skip_credit_card)
                holder.changeCardType.text = cardTypeTxt
                holder.changeCardNumber.text = holder.itemView.resources
                        .getString(R.string.order_sum_card_number_org,
                                cardNumber[position])
            }
        }

        // The background is set on every bind, so a recycled row that was tapped (okColor) returns
        // to the default colour.
        holder.changeCardBg.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.color_palette_yellow_base))
    }

    inner class ViewHolderChangeCard(itemView: View, listener: IChangeCardListener) : RecyclerView.ViewHolder(itemView){
        var changeCardIcon  : ImageView = itemView.findViewById(R.id.change_card_card_icon)
        var changeCardType     : TextView = itemView.findViewById(R.id.change_card_card_type)
        var changeCardNumber   : TextView = itemView.findViewById(R.id.change_card_card_number)
        var changeCardExp      : TextView = itemView.findViewById(R.id.change_card_card_exp)

        var changeCardBg        : RelativeLayout = itemView.findViewById(R.id.change_card_item_bg)

        init{
            // The highlight is applied only to this row's view. Rows tapped earlier keep okColor
            // until they are rebound, so more than one row can look highlighted at once.
            itemView.setOnClickListener(object: View.OnClickListener{override fun onClick(v: View?){
                changeCardBg.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.okColor))
                // adapterPosition is read at click time and is RecyclerView.NO_POSITION (-1) while
                // the holder's position is not known.
                listener.onChangeCardItemClicked(adapterPosition)
            } })

        }

    }

    interface IChangeCardListener{
        /**
         * index is the tapped row's position, which indexes all five lists given to updateItems.
         */
        fun onChangeCardItemClicked(index: Int)
    }
}
