/*
 * Shows one saved payment card per row and lets the card slide left to reveal set-default and
 * delete buttons. The delegate inflates the row, and each ViewHolder keeps its own open or closed
 * flag, animating the card's translationX between 0 and the revealed width. Binding first resets
 * that state, then fills the brand icon, type label, number and default marker from the item's
 * view model. A click on either revealed button closes the card and reports the holder's adapter
 * position to the listener.
 */
package com.tortevik.skip.android.recyclerview.item

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.ListAdapterDelegate

/**
 * currentDensity is the factor that turns the 166 slide width into pixels.
 */
class CardInfoRepoDelegate(private val listener: IMyCardEditClickListener, private val currentDensity: Float) : ListAdapterDelegate<CardInfoRepoItem, Item, CardInfoRepoDelegate.ViewHolder>() {

    /**
     * The revealed buttons call these with the row's adapter position at the moment of the click,
     * after its card has started closing.
     */
    interface IMyCardEditClickListener {
        fun onCardDefaultClick(clickedIndex: Int)
        fun onCardDeleteClick(clickedIndex: Int)
    }

    inner class ViewHolder(itemView: View, listener: IMyCardEditClickListener) : RecyclerView.ViewHolder(itemView) {

        /**
         * True while the card is slid open; the edit button reads it to choose between opening and
         * closing.
         */
        var cardExpanded: Boolean = false

        var cardTypeText: TextView
        var cardNumText: TextView
        var cardExpText: TextView

        var cardIconImage: ImageView
        var cardDefault: ImageView
        var cardEditBtn: ImageButton
        var cardItemView: RelativeLayout
        var cardDefaultBtn: Button
        var cardDeleteBtn: Button

        /**
         * Set from the constructor argument, which onCreateViewHolder fills from the delegate's
         * own listener.
         */
        var itemListener: IMyCardEditClickListener

        init {
            cardTypeText = itemView.findViewById(R.id.cardTypeText)
            cardNumText = itemView.findViewById(R.id.cardNumText)
            cardExpText = itemView.findViewById(R.id.cardExpText)

            cardIconImage = itemView.findViewById(R.id.cardIcon)
            cardDefault = itemView.findViewById(R.id.bookmark_icon)
            cardEditBtn = itemView.findViewById(R.id.cardChangeButton)
            cardItemView = itemView.findViewById(R.id.card_item_container)
            cardDefaultBtn = itemView.findViewById(R.id.card_default_btn)
            cardDeleteBtn = itemView.findViewById(R.id.card_delete_btn)


            itemListener = listener

            // width of the button container revealed when the card slides left
            val expandedStatePos = 166 * currentDensity

            // Both revealed buttons close the card before calling back, so the row is already
            // sliding home when the listener acts.
            cardDefaultBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    collapseCard()
                    itemListener.onCardDefaultClick(adapterPosition)
                }
            })
            cardDeleteBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    collapseCard()
                    itemListener.onCardDeleteClick(adapterPosition)
                }
            })
            // The edit button toggles the card. A tap on an open card closes it; otherwise the
            // card slides left by expandedStatePos over 200 ms, slowing near the end.
            cardEditBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (cardExpanded) {
                        collapseCard()
                    } else {
                        cardExpanded = true
                        val animationTranslateToLeft = ObjectAnimator.ofFloat(cardItemView, "translationX", -expandedStatePos)
                        animationTranslateToLeft.interpolator = DecelerateInterpolator()
                        animationTranslateToLeft.duration = 200
                        animationTranslateToLeft.start()
                    }
                }
            })
        }

        /**
         * Animates from the current offset back to 0, so it also works mid-slide; the flag is
         * cleared at once, not when the animation ends.
         */
        fun collapseCard() {
            cardExpanded = false
            val animationTranslateToIni = ObjectAnimator.ofFloat(cardItemView, "translationX", 0f)
            animationTranslateToIni.interpolator = DecelerateInterpolator()
            animationTranslateToIni.duration = 200
            animationTranslateToIni.start()
        }
    }

    /**
     * Claims every CardInfoRepoItem, whatever its position or neighbours.
     */
    override fun isForViewType(item: Item, items: List<Item>, pos: Int): Boolean {
        return item is CardInfoRepoItem
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // the layout parameters.
        val view = LayoutInflater.from(parent.context).inflate(R.layout._rv_item_cards_repo, parent, false)
        return ViewHolder(view, listener)
    }

    override fun onBindViewHolder(item: CardInfoRepoItem, viewHolder: ViewHolder) {
        // A recycled holder may come from a card that was slid open, so each card starts closed.
        viewHolder.cardExpanded = false
        // Set directly rather than animated, so a reused row shows closed at once.
        viewHolder.cardItemView.translationX = 0f
        viewHolder.cardExpText.setText(item.viewModel.cardExp)

        var cardType: String
        // "company" picks the company label; "private" and any other value fall back to the
        // private label.
        when(item.viewModel.cardType) {
            "company" -> cardType = viewHolder.itemView.resources.getString(R.string.profile_my_cards_company)
            "private" -> cardType = viewHolder.itemView.resources.getString(R.string.profile_my_cards_private)
            else -> cardType = viewHolder.itemView.resources.getString(R.string.profile_my_cards_private)
        }

        // Brands are matched by exact, case-sensitive strings. Amex has its own number format, and
        // the others share one. Any other brand shows the plain card icon and only the card's type.
        when(item.viewModel.cardBrand) {
            "visa" -> {
                // The brand strings take cardType as a format argument, so the text shows brand
                // and type together.
                viewHolder.cardIconImage.setImageResource(R.mipmap.skip_visa)
                viewHolder.cardTypeText.setText(viewHolder.itemView.resources.getString(R.string.order_sum_card_type_visa, cardType))
                viewHolder.cardNumText.setText(viewHolder.itemView.resources.getString(R.string.order_sum_card_number_org, item.viewModel.cardNum))
            }
            "mastercard" -> {
                viewHolder.cardIconImage.setImageResource(R.mipmap.skip_mastercard)
                viewHolder.cardTypeText.setText(viewHolder.itemView.resources.getString(R.string.order_sum_card_type_mc, cardType))
                viewHolder.cardNumText.setText(viewHolder.itemView.resources.getString(R.string.order_sum_card_number_org, item.viewModel.cardNum))
            }
            "amex" -> {
                viewHolder.cardIconImage.setImageResource(R.mipmap.skip_amex)
                viewHolder.cardTypeText.setText(viewHolder.itemView.resources.getString(R.string.order_sum_card_type_amex, cardType))
                // Each number string gets cardNum as its only format argument.
                viewHolder.cardNumText.setText(viewHolder.itemView.resources.getString(R.string.order_sum_card_number_amex, item.viewModel.cardNum))
            }
            else -> {
                viewHolder.cardIconImage.setImageResource(R.mipmap.skip_credit_card)
                viewHolder.cardTypeText.setText(cardType)
                viewHolder.cardNumText.setText(viewHolder.itemView.resources.getString(R.string.order_sum_card_number_org, item.viewModel.cardNum))
            }
        }

        // Only the exact string "yes" shows the marker. INVISIBLE rather than GONE keeps the
        // marker's space in the layout, so default and other rows are laid out alike.
        if (item.viewModel.isDefault == "yes") {
            viewHolder.cardDefault.visibility = View.VISIBLE
        } else {
            viewHolder.cardDefault.visibility = View.INVISIBLE
        }

    }

}
