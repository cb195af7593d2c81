/*
 * Shows one menu type's subtypes as rows, each with a tappable header and a nested list of that
 * subtype's items served by a RestMenuItemAdapter. A caller passes the type name, comment flag and
 * parallel lists of subtype names, expanded flags and items through updateItems, which redraws
 * every row. Binding sets header size and list visibility from the expanded flags. A header tap
 * flips the matching flag in GlobalVars.myMenu and animates the nested list open or shut together
 * with the arrow; while a list opens, the subtype listener receives the row's screen position and
 * height.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.MenuItemModel
import java.util.ArrayList

/**
 * itemListener and commentListener are only handed on to each nested RestMenuItemAdapter, while
 * subtypeListener is called from the expand animation in the view holder.
 */
class RestMenuSubTypeAdapter(private val subtypeListener: ISubtypeClickListener, private val itemListener: RestMenuItemAdapter.IItemClickListener,
                             private val commentListener: ItemCommentTableAdapter.IAddCommentListener)
    : RecyclerView.Adapter<RestMenuSubTypeAdapter.ViewHolder>() {
    
    /**
     * Menu type name shared by all rows; a tap compares it with GlobalVars.myMenu.type to find the
     * entry to toggle, and every nested adapter receives it.
     */
    private var type = ""
    /**
     * Passed unchanged to every nested item adapter.
     */
    private var canComment = 0
    /**
     * One row per entry; an empty string makes the row show its items with no header.
     */
    private var subtype = ArrayList<String>()
    /**
     * Indexed like subtype and read only at bind time for rows with a non-empty name; taps change
     * the flags in GlobalVars.myMenu, not this list.
     */
    private var subtypeExpanded = ArrayList<Boolean>()
    /**
     * items[position] goes to the nested adapter of row position, so this list must be at least as
     * long as subtype or binding throws.
     */
    private var items = ArrayList<MenuItemModel>()


    /**
     * Keeps the given lists without copying them and redraws every row; onBindViewHolder reads
     * only these fields, so later menu changes show up only after another call.
     */
    fun updateItems(type: String, canComment: Int, subtype: ArrayList<String>, subtypeExpanded: ArrayList<Boolean>, items: ArrayList<MenuItemModel>) {
        this.type = type
        this.canComment = canComment
        this.subtype = subtype
        this.subtypeExpanded = subtypeExpanded
        this.items = items
        notifyDataSetChanged()
    }


    interface ISubtypeClickListener {
        /**
         * Called on every frame of an expand with the row's top Y on screen and the nested list's
         * current height, and once more at the end with the whole row's measured height.
         * Collapsing never calls it.
         */
        fun onSubtypeClick(itemMinY: Int, itemHeight: Int)
    }


    /**
     * Holds one row: header views, the nested item list and the animation that opens or closes
     * that list.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var subtypeRepoContainer: RelativeLayout = itemView.findViewById(R.id.subtype_repo_container)
        var subTypeText: TextView = itemView.findViewById(R.id.sub_type_name)
        var itemRecyclerView: RecyclerView = itemView.findViewById(R.id.itemRecyclerView)
        val subTypeArrow: ImageView = itemView.findViewById(R.id.sub_type_arrow)
        val bottomDivider: View = itemView.findViewById(R.id.bottom_divider_sub)
        private val subTypeBackground: RelativeLayout = itemView.findViewById(R.id.sub_type_bg)

        /**
         * Also used by onBindViewHolder to resize the header and divider on each bind.
         */
        val layoutFunctions = LayoutFunctions()
        var rvWidth = 0


        init {
            // These sizes equal the non-empty branch of onBindViewHolder, which reapplies them
            // because a row with an empty name shrinks the header and divider of this same holder
            // to 0.
            layoutFunctions.setViewHeight(subtypeRepoContainer, 80)
            layoutFunctions.setMargins(itemView.context, subTypeText, 12, 0, 12, 0)
            layoutFunctions.setViewDimens(itemView.context, subTypeArrow, 50, 50)
            layoutFunctions.setMargins(itemView.context, subTypeArrow, 0, 0, 8, 0)
            layoutFunctions.setViewHeight(bottomDivider, 3)

            // The screen width is used as the exact width when measuring the nested list, so the
            // measured height assumes the row spans the whole display.
            rvWidth = itemView.resources.displayMetrics.widthPixels

            // The colour is chosen once per holder, so a later palette change reaches only holders
            // created afterwards.
            setBackgroundColor()


            itemView.setOnClickListener {
                // Looks the subtype up by name rather than by index; every matching type and
                // subtype pair is toggled and animated, and if nothing matches the tap does
                // nothing.
                for (r in 0 until GlobalVars.myMenu.type.size){
                    if (GlobalVars.myMenu.type[r] == type){//navigate to correct type (entree, sides, etc)
                        for (t in 0 until GlobalVars.myMenu.subtypes[r].subtype.size){
                            if (GlobalVars.myMenu.subtypes[r].subtype[t] == subtype[this.adapterPosition]){//navigate to correct string subtype (vegetables, etc)
                                // The flag is flipped before the branch, so false here means the
                                // subtype was open and is now closing.
                                GlobalVars.myMenu.subtypes[r].subtypeExpanded[t] = !GlobalVars.myMenu.subtypes[r].subtypeExpanded[t]

                                if (!GlobalVars.myMenu.subtypes[r].subtypeExpanded[t]){
                                    val expanded = GlobalVars.myMenu.subtypes[r].subtypeExpanded   // read again when the collapse ends
                                    itemView.clearFocus()   //clear focus before hiding the keyboard
                                    layoutFunctions.hideKeyboard(itemView.context, itemView)

                                    //measure height of recycler view, not yet set to gone
                                    itemRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(rvWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                                    // An UNSPECIFIED height spec yields the full content height;
                                    // for example three item rows of 120 px give 360, and the
                                    // animation shrinks from 360 to 0.
                                    val startHeight = itemRecyclerView.measuredHeight
                                    val animator = ValueAnimator.ofInt(startHeight, 0)

                                    animator.addUpdateListener { valueAnimator ->
                                        val collapseHeight = valueAnimator.animatedValue as Int
                                        // Reassigning layoutParams makes the view request a new
                                        // layout, so each frame's height takes effect.
                                        val layoutParams: ViewGroup.LayoutParams = itemRecyclerView.layoutParams
                                        layoutParams.height = collapseHeight
                                        itemRecyclerView.layoutParams = layoutParams
                                    }

                                    // The arrow turns from 90 back to 0 degrees over the same 300
                                    // ms, ending at the rotation onBindViewHolder uses for a
                                    // closed subtype.
                                    val rotateBack = ValueAnimator.ofFloat(90f, 0f)
                                    rotateBack.addUpdateListener { valueAnimator ->
                                        val rotate = valueAnimator.animatedValue as Float
                                        subTypeArrow.rotation = rotate
                                    }

                                    val rotateCollapse = AnimatorSet()
                                    // Both animators share the set's duration and interpolator, so
                                    // the list height and the arrow finish together.
                                    rotateCollapse.playTogether(animator, rotateBack)
                                    rotateCollapse.duration = 300
                                    rotateCollapse.interpolator = DecelerateInterpolator()
                                    rotateCollapse.start()
                                    rotateCollapse.addListener(object: Animator.AnimatorListener{
                                        override fun onAnimationRepeat(animation: Animator?) {}

                                        override fun onAnimationEnd(animation: Animator?) {
                                            // Back to WRAP_CONTENT, as after expanding, so a later
                                            // bind of this holder to an expanded subtype shows its
                                            // items. The view becomes GONE only after its height
                                            // reaches 0, so the collapse stays visible until it
                                            // finishes, and only if no tap has expanded the subtype
                                            // again meanwhile.
                                            itemRecyclerView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                            if (!expanded[t]) itemRecyclerView.visibility = View.GONE
                                        }

                                        override fun onAnimationCancel(animation: Animator?) {}

                                        override fun onAnimationStart(animation: Animator?) {}

                                    })
                                } else {
                                    // Measured while still hidden so endHeight is the full list
                                    // height; the height is set to 0 before the list is shown, so
                                    // it appears without a jump and then grows.
                                    itemRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(rvWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                                    val endHeight = itemRecyclerView.measuredHeight
                                    itemRecyclerView.layoutParams.height = 0
                                    itemRecyclerView.visibility = View.VISIBLE

                                    // For a list measuring 360 px, frames step from 0 up to 360,
                                    // slowing toward the end because of the decelerate
                                    // interpolator.
                                    val animator = ValueAnimator.ofInt(0, endHeight)

                                    animator.addUpdateListener { valueAnimator ->
                                        val expandHeight = valueAnimator.animatedValue as Int
                                        val layoutParams: ViewGroup.LayoutParams = itemRecyclerView.layoutParams
                                        layoutParams.height = expandHeight
                                        itemRecyclerView.layoutParams = layoutParams

                                        // Each frame reports the row's current top Y on screen and
                                        // only the nested list's height, not the whole row's,
                                        // letting the listener follow the growing list.
                                        val subtypeLoc = intArrayOf(0, 0)
                                        itemView.getLocationOnScreen(subtypeLoc)
                                        subtypeListener.onSubtypeClick(subtypeLoc[1], layoutParams.height)
                                    }

                                    // Rotates the arrow to 90 degrees, the rotation
                                    // onBindViewHolder uses for an open subtype.
                                    val rotateForward = ValueAnimator.ofFloat(0f, 90f)
                                    rotateForward.addUpdateListener { valueAnimator ->
                                        val rotate = valueAnimator.animatedValue as Float
                                        subTypeArrow.rotation = rotate
                                    }

                                    val rotateExpand = AnimatorSet()
                                    rotateExpand.playTogether(animator, rotateForward)
                                    rotateExpand.duration = 300
                                    rotateExpand.interpolator = DecelerateInterpolator()
                                    rotateExpand.start()
                                    rotateExpand.addListener(object: Animator.AnimatorListener{
                                        override fun onAnimationRepeat(animation: Animator?) {}

                                        override fun onAnimationEnd(animation: Animator?) {
                                            // WRAP_CONTENT lets the list follow later changes in
                                            // its own content instead of staying at the animated
                                            // pixel height.
                                            itemRecyclerView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                            // The whole row, header included, is measured here, so
                                            // the last callback carries the full row height, for
                                            // example header plus a 360 px list.
                                            itemView.measure(View.MeasureSpec.makeMeasureSpec(rvWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                                            val subtypeLoc = intArrayOf(0, 0)
                                            itemView.getLocationOnScreen(subtypeLoc)
                                            subtypeListener.onSubtypeClick(subtypeLoc[1], itemView.measuredHeight)
                                        }

                                        override fun onAnimationCancel(animation: Animator?) {}

                                        override fun onAnimationStart(animation: Animator?) {}

                                    })
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Maps the palette name to a translucent colour; any unknown name falls back to the same
         * colour as "red".
         */
        private fun setBackgroundColor() {
            when (GlobalVars.selectedColorPalette) {
                "orange" -> subTypeBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_orange_op30))
                "purple" -> subTypeBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_purple_op30))
                "yellow" -> subTypeBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_yellow_op30))
                "red" -> subTypeBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_red_op30))
                "blue" -> subTypeBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_blue_op30))
                "gray" -> subTypeBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_gray_op30))
                "green" -> subTypeBackground.setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.color_palette_green_op30))
                "turqoise" -> subTypeBackground.setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.color_palette_turqoise_op30))
                "lightRed" -> subTypeBackground.setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.color_palette_lightred_op30))
                else -> subTypeBackground.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_palette_red_op30))

            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated without attaching to the parent; the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout._rv_item_rest_menu_sub_repo, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        // The row count comes from subtype alone, so subtypeExpanded and items must cover at least
        // this many positions.
        return subtype.size
    }


    override fun onBindViewHolder(holder: RestMenuSubTypeAdapter.ViewHolder, position: Int) {
        // An empty name means the items have no subtype heading, so only the nested list is shown.
        if (subtype[position].isEmpty()){
            //hide the subtype header and bottom divider
            holder.layoutFunctions.setViewHeight(holder.subtypeRepoContainer, 0)
            holder.layoutFunctions.setViewHeight(holder.bottomDivider, 0)
            holder.subTypeText.text = ""
            //items stay visible without a subtype header
            holder.itemRecyclerView.visibility = View.VISIBLE
        } else {
            holder.layoutFunctions.setViewHeight(holder.subtypeRepoContainer, 80)
            holder.layoutFunctions.setViewHeight(holder.bottomDivider, 3)
            holder.subTypeText.text = subtype[position]
            // The expanded flag sets list visibility and arrow angle together, matching the end
            // states of the tap animations.
            if (subtypeExpanded[position]) {
                holder.itemRecyclerView.visibility = View.VISIBLE
                holder.subTypeArrow.rotation = 90f
            } else {
                holder.itemRecyclerView.visibility = View.GONE
                holder.subTypeArrow.rotation = 0f
            }

        }

        // A new layout manager and item adapter are made on every bind, so a recycled holder never
        // keeps the items of the row it showed before.
        holder.itemRecyclerView.layoutManager =
            LinearLayoutManager(holder.itemRecyclerView.context)
        holder.itemRecyclerView.adapter = RestMenuItemAdapter(itemListener, commentListener)
        (holder.itemRecyclerView.adapter as RestMenuItemAdapter).updateItems(
            type, subtype[position], canComment,
            items[position]
        )

    }
}
