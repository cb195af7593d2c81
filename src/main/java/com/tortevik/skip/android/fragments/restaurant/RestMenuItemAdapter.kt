/*
 * Lists the menu items of one type and subtype as RecyclerView rows, reading a MenuItemModel whose
 * parallel lists are all indexed by row position. Each row shows name, price, an optional
 * description, a quantity stepper and a button that opens a nested comment table. Plus and minus
 * clicks do not change the model: they work out the row's bottom screen Y and pass the new
 * quantity to IItemClickListener. Whether a row's comment table is open is kept in
 * GlobalVars.myMenu, found by type, subtype and item name, so that it survives rebinding.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.MenuItemModel

/**
 * itemListener gets stepper and expand events, and commentListener is handed to each nested
 * ItemCommentTableAdapter.
 */
class RestMenuItemAdapter(private val itemListener: IItemClickListener, private val commentListener: ItemCommentTableAdapter.IAddCommentListener) : RecyclerView.Adapter<RestMenuItemAdapter.ViewHolder>() {

    /**
     * type and subType select the entry in GlobalVars.myMenu and are passed to the comment table;
     * they stay empty until updateItems runs.
     */
    private var type: String = ""
    private var subType: String = ""
    /**
     * Starts with empty lists, so getItemCount returns 0 until updateItems supplies a model.
     */
    private var items: MenuItemModel = MenuItemModel(arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf())
    private val layoutFunctions = LayoutFunctions()
    /**
     * Only the value 1 turns commenting on; the default 0 hides the comment button on every row.
     */
    private var canComment: Int = 0

    interface IItemClickListener {
        fun onItemCommentExpanded(itemMaxY: Int)
        /**
         * itemMaxY is the bottom edge of the row in screen pixels, found by measuring the row (see
         * onClick).
         */
        fun onItemPlusClicked(itemMaxY: Int, stepperVal: Int, itemId: Int, itemName: String, itemPrice: Int, itemPriceExVat: Int, hasOption: Int)
        fun onItemMinusClicked(itemName: String, stepperVal: Int, hasComment: Boolean, hasOption: Int)
    }

    /**
     * Sizes and margins are set once here when the holder is created, not on each bind; per-item
     * content is set in onBindViewHolder.
     */
    inner class ViewHolder(itemView: View, listener: IItemClickListener): RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        var priceTextView: TextView = itemView.findViewById(R.id.priceTextView)
        var infoTextView: TextView = itemView.findViewById(R.id.infoTextView)
        var canCommentBtn: TextView = itemView.findViewById(R.id.can_comment_btn)
        var itemCommentTable: RecyclerView = itemView.findViewById(R.id.item_comment_table)
        private val itemBackground: RelativeLayout = itemView.findViewById(R.id.rest_menu_item_bg)
        private val stepperContainer: RelativeLayout = itemView.findViewById(R.id.stepper_container)
        var stepperValue: TextView = itemView.findViewById(R.id.stepperValue)
        private val stepperPlus: ImageButton = itemView.findViewById(R.id.stepperPlus)
        private val stepperMinus: ImageButton = itemView.findViewById(R.id.stepperMinus)
        private val bottomDivider: View = itemView.findViewById(R.id.bottom_divider_item)
        /**
         * Reloaded from items.quantity on every click, so a count never carries over from a row
         * this holder showed before.
         */
        private var stepperInt: Int = 0
        private val itemListener: IItemClickListener = listener
        /**
         * Screen width in pixels, used as the exact width when a row is measured to get its
         * height.
         */
        private var rvWidth: Int = 0

        init {
            layoutFunctions.setViewHeight(nameTextView, 56)
            layoutFunctions.setMargins(itemView.context, nameTextView, 12, 0, 0, 0)
            layoutFunctions.setViewHeight(priceTextView, 32)
            layoutFunctions.setMargins(itemView.context, priceTextView, 12, 0, 12, 0)
            layoutFunctions.setMargins(itemView.context, infoTextView, 12, 8, 12, 12)
            layoutFunctions.setViewHeight(canCommentBtn, 32)
            layoutFunctions.setMargins(itemView.context, canCommentBtn, 12, 0, 12, 12)

            // Marks every item in the matching type and subtype whose name equals this row's name
            // as expanded, so two items with the same name expand together, then shows the table.
            canCommentBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    for (i in 0 until GlobalVars.myMenu.type.size) {
                        if (GlobalVars.myMenu.type[i] == type) {
                            for (j in 0 until GlobalVars.myMenu.subtypes[i].subtype.size) {
                                if (GlobalVars.myMenu.subtypes[i].subtype[j] == subType) {
                                    for (k in 0 until GlobalVars.myMenu.subtypes[i].items[j].name.size) {
                                        if (GlobalVars.myMenu.subtypes[i].items[j].name[k] == items.name[adapterPosition]) {
                                            GlobalVars.myMenu.subtypes[i].items[j].itemCommentExpanded[k] = true
                                        }
                                    }
                                }
                            }
                        }
                    }
                    itemCommentTable.visibility = View.VISIBLE
                    // The bottom margin drops to 0 once the table sits below the button.
                    layoutFunctions.setMargins(itemView.context, canCommentBtn, 12, 0, 12, 0)

                    // Measuring at exact width and unspecified height gives the full height,
                    // including the table just made visible, before any layout pass; for example a
                    // row whose top is at 400 and measures 250 gives itemMaxY 650.
                    itemView.measure(View.MeasureSpec.makeMeasureSpec(rvWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    val location = intArrayOf(0, 0)
                    itemView.getLocationOnScreen(location)
                    val itemMaxY = location[1] + itemView.measuredHeight

                    listener.onItemCommentExpanded(itemMaxY)
                }

            })

            layoutFunctions.setMargins(itemView.context, itemCommentTable, 12, 0, 12, 0)

            layoutFunctions.setViewWidth(itemView.context, stepperContainer, 124)
            layoutFunctions.setViewHeight(stepperContainer, 80)

            layoutFunctions.setViewDimens(itemView.context, stepperMinus, 44, 44)
            layoutFunctions.setPadding(itemView.context, stepperMinus, 12, 6, 12, 6)
            layoutFunctions.setTranslationX(itemView.context, stepperMinus, 12)

            layoutFunctions.setViewDimens(itemView.context, stepperPlus, 44, 44)
            layoutFunctions.setPadding(itemView.context, stepperPlus, 10, 10, 10, 10)

            layoutFunctions.setViewDimens(itemView.context, stepperValue, 36, 36)
            layoutFunctions.setTranslationX(itemView.context, stepperValue, 8)

            layoutFunctions.setViewHeight(bottomDivider, 3)

            // The palette is read only at creation, so an existing holder keeps its color if
            // GlobalVars.selectedColorPalette changes later.
            setBackgroundColor()

            stepperMinus.setOnClickListener(this)
            stepperPlus.setOnClickListener(this)

            // Set after the listeners are attached; clicks cannot happen before init ends, so the
            // measurements in the listeners always see this width.
            rvWidth = itemView.resources.displayMetrics.widthPixels

        }

        /**
         * Handles both stepper buttons: it computes the row's bottom screen Y, then works out the
         * new quantity from the model's current value.
         */
        override fun onClick(view: View?) {
            itemView.measure(View.MeasureSpec.makeMeasureSpec(rvWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val itemHeight = itemView.measuredHeight
            val location = intArrayOf(0, 0)
            itemView.getLocationOnScreen(location)
            val itemMaxY = location[1] + itemHeight

            stepperInt = items.quantity[adapterPosition]
            // Becomes true if any comment string for this row is non-empty; only the minus path
            // passes it on.
            var existComment = false

            for (j in 0 until items.itemComment[adapterPosition].size) {
                if (items.itemComment[adapterPosition][j] != "") {
                    existComment = true
                    break
                }
            }

            when (view?.id){
                R.id.stepperPlus -> {
                    // Sends the current quantity plus one (2 becomes 3); the listener decides
                    // whether the model is updated and the list rebound.
                    itemListener.onItemPlusClicked(itemMaxY, ++stepperInt,
                        items.id[adapterPosition], items.name[adapterPosition],
                        items.price[adapterPosition], items.priceExVat[adapterPosition], items.hasOption[adapterPosition])
                }
                R.id.stepperMinus -> {
                    // Stops at zero: a quantity of 1 reports 0, and a quantity of 0 also reports 0
                    // instead of -1.
                    if (stepperInt > 0) {
                        --stepperInt
                    } else {
                        stepperInt = 0
                    }
                    itemListener.onItemMinusClicked(items.name[adapterPosition], stepperInt, existComment, items.hasOption[adapterPosition])
                }
            }
        }

        /**
         * Any palette name that is not matched below, including an empty one, falls back to the
         * red color.
         */
        private fun setBackgroundColor() {
            when (GlobalVars.selectedColorPalette) {
                "red" -> { itemBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_red_op60)) }
                "blue" -> { itemBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_blue_op60)) }
                "turqoise" -> { itemBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_turqoise_op60)) }
                "green" -> { itemBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_green_op60)) }
                "gray" -> { itemBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_gray_op60)) }
                "lightRed" -> { itemBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_lightred_op60)) }
                "yellow" -> { itemBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_yellow_op60)) }
                "orange" -> { itemBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_orange_op60)) }
                "purple" -> { itemBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_purple_op60)) }
                else -> {
                    itemBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_red_op60))
                }
            }
        }

    }

    /**
     * Replaces the whole model and refreshes every row, since any row can change.
     */
    fun updateItems(type: String, subType: String, canComment: Int, items: MenuItemModel) {
        this.type = type
        this.subType = subType
        this.canComment = canComment
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout._rv_item_rest_menu_item_repo, parent, false)
        return ViewHolder(itemView, itemListener)
    }

    override fun getItemCount(): Int {
        // The count comes from the name list; binding indexes price, quantity, description and the
        // other lists by the same position, so they must be at least as long.
        return items.name.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.nameTextView.text = items.name[position]
        val presentablePrice = layoutFunctions.presentPrice(items.price[position])
        holder.priceTextView.text = holder.itemView.resources.getString(R.string.menu_item_price_and_currency, presentablePrice, GlobalVars.selectedCurrency)
        holder.stepperValue.text = items.quantity[position].toString()

        // Newlines are stripped from the description, and the price keeps a bottom margin of 4
        // only when no description follows it.
        if (items.localizedDescription[position].isNotEmpty()) {
            holder.infoTextView.visibility = View.VISIBLE
            holder.infoTextView.text = items.localizedDescription[position].replace("\n", "")
            layoutFunctions.setMargins(holder.itemView.context, holder.priceTextView, 12, 0, 12, 0 )
        } else {
            holder.infoTextView.visibility = View.GONE
            holder.infoTextView.text = ""
            layoutFunctions.setMargins(holder.itemView.context, holder.priceTextView, 12, 0, 12, 4 )
        }

        // The comment button is shown only when the item has a quantity above 0 and commenting is
        // enabled (canComment == 1). Otherwise the comment table is hidden too, so a recycled
        // holder does not keep the rows of the item it showed before.
        if (items.quantity[position] > 0) {
            if (canComment == 1) {
                holder.canCommentBtn.visibility = View.VISIBLE
                // The description's bottom margin is 0 here because the comment button follows;
                // the else branch sets it back to 12.
                layoutFunctions.setMargins(holder.itemView.context, holder.infoTextView, 12, 8, 12, 0)
                // A new layout manager and ItemCommentTableAdapter are attached on every bind, so
                // a recycled holder never shows the comment rows of its previous item; the new
                // adapter is given the quantity, type, subtype, name and position.
                holder.itemCommentTable.layoutManager = null
                holder.itemCommentTable.adapter = null
                holder.itemCommentTable.layoutManager = LinearLayoutManager(holder.itemCommentTable.context)
                holder.itemCommentTable.adapter = ItemCommentTableAdapter(commentListener)
                (holder.itemCommentTable.adapter as ItemCommentTableAdapter).update(items.quantity[position], type, subType, items.name[position], position)

                // The table is opened or closed only when an entry with the same type, subtype and
                // name is found in GlobalVars.myMenu; its flag is set by the comment button's
                // listener.
                for (i in 0 until GlobalVars.myMenu.type.size) {
                    if (GlobalVars.myMenu.type[i] == type) {
                        for (j in 0 until GlobalVars.myMenu.subtypes[i].subtype.size) {
                            if (GlobalVars.myMenu.subtypes[i].subtype[j] == subType) {
                                for (k in 0 until GlobalVars.myMenu.subtypes[i].items[j].name.size) {
                                    if (GlobalVars.myMenu.subtypes[i].items[j].name[k] == items.name[position]) {
                                        if (GlobalVars.myMenu.subtypes[i].items[j].itemCommentExpanded[k]) {
                                            holder.itemCommentTable.visibility = View.VISIBLE
                                        } else {
                                            holder.itemCommentTable.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                holder.canCommentBtn.visibility = View.GONE
                holder.itemCommentTable.visibility = View.GONE
                layoutFunctions.setMargins(holder.itemView.context, holder.infoTextView, 12, 8, 12, 12)
            }
        } else {
            // With a quantity of 0 both the button and the table are hidden, whatever the stored
            // expanded flag says.
            holder.canCommentBtn.visibility = View.GONE
            holder.itemCommentTable.visibility = View.GONE
        }
    }
}
