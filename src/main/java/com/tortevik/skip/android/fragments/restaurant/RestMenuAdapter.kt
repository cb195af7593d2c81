/*
 * Shows a restaurant menu as a vertical list of type rows, each holding a nested list built by
 * RestMenuSubTypeAdapter, followed by one spacer row. updateItems must supply four parallel lists
 * indexed by row position before anything is bound, and the last entry of type stands in for the
 * spacer. All nested lists share one RecycledViewPool, so inner rows can be reused across types.
 * Tapping a type row looks its name up in GlobalVars.myMenu, animates the nested list open or shut
 * together with an arrow, and flips that entry of GlobalVars.myMenu.typeExpanded. When an
 * expansion ends, the row's screen position and height go to typeListener.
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.MenuSubtypeModel

import java.util.ArrayList

/**
 * The subtype, item and comment listeners are handed unchanged to every RestMenuSubTypeAdapter
 * created in onBindViewHolder, while typeListener is called only from the type rows' expand
 * animation.
 */
class RestMenuAdapter(val typeListener: ITypeClickListener, private val subtypeListener: RestMenuSubTypeAdapter.ISubtypeClickListener, private val itemListener: RestMenuItemAdapter.IItemClickListener, private val commentListener: ItemCommentTableAdapter.IAddCommentListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Type names, one per row, with the final entry holding the spacer's place, so a list of size
     * n yields n - 1 type rows; taps compare these names with GlobalVars.myMenu.type.
     */
    var type = ArrayList<String>()
    /**
     * canComment, typeExpanded and subtypes are read by the same position as type, so each needs
     * an entry for every type row or binding that row throws IndexOutOfBoundsException.
     */
    private var canComment = ArrayList<Int>()
    private var typeExpanded = ArrayList<Boolean>()
    private var subtypes = ArrayList<MenuSubtypeModel>()
    /**
     * One pool for all nested lists, so inner row views scrolled out in one type can be reused in
     * another.
     */
    private val viewPool = RecyclerView.RecycledViewPool()
    val layoutFunctions = LayoutFunctions()

    /**
     * Keeps the given lists by reference, without copying, and redraws every row, so a caller's
     * later edits to these lists show up at the next bind.
     */
    fun updateItems(type: ArrayList<String>, canComment: ArrayList<Int>, typeExpanded: ArrayList<Boolean>, subtypes: ArrayList<MenuSubtypeModel>) {
        this.type = type
        this.canComment = canComment
        this.typeExpanded = typeExpanded
        this.subtypes = subtypes
        notifyDataSetChanged()
    }

    // The last row is a bottom spacer, all others are menu types
    override fun getItemViewType(position: Int): Int {
        // For example, with type.size 4, positions 0 to 2 give type rows (1) and position 3 gives
        // the spacer (2); with size 1 the only row is the spacer.
        return when {
            position < type.size - 1 -> 1
            else -> 2
        }
    }

    override fun getItemCount(): Int {
        // The count includes the spacer row.
        return type.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout._rv_item_rest_menu_main_repo, parent, false)
                ViewHolderType(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout._rv_item_rest_menu_main_last, parent, false)
                ViewHolderLast(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            1 -> {
                holder as ViewHolderType
                holder.typeTextView.text = type[position]
                // Every bind builds a fresh layout manager and sub adapter, so a recycled holder
                // carries nothing over from the type it showed before.
                holder.subRecyclerView.run {
                    layoutManager = LinearLayoutManager(holder.subRecyclerView.context)
                    adapter = RestMenuSubTypeAdapter(subtypeListener, itemListener, commentListener)
                    setRecycledViewPool(viewPool)
                }
                // Sets the starting state without animation from the adapter's own typeExpanded
                // list, while taps read and flip GlobalVars.myMenu.typeExpanded instead.
                if (typeExpanded[position]) {
                    holder.subRecyclerView.visibility = View.VISIBLE
                    holder.typeArrow.rotation = 90f
                } else {
                    holder.subRecyclerView.visibility = View.GONE
                    holder.typeArrow.rotation = 0f
                }
                (holder.subRecyclerView.adapter as RestMenuSubTypeAdapter).updateItems(type[position], canComment[position], subtypes[position].subtype, subtypes[position].subtypeExpanded, subtypes[position].items)
            }

            else -> return
        }
    }

    /**
     * Row for one menu type with its name, arrow and nested list; any tap on the row expands or
     * collapses that list with an animation.
     */
    inner class ViewHolderType constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val typeRepoContainer = itemView.findViewById<RelativeLayout>(R.id.type_repo_container)
        var typeTextView: TextView = itemView.findViewById(R.id.typeTextView)
        val subRecyclerView = itemView.findViewById<RecyclerView>(R.id.subRecyclerView)
        val typeArrow = itemView.findViewById<ImageView>(R.id.type_arrow)
        private val bottomDivider = itemView.findViewById<View>(R.id.bottom_divider_main)
        private val typeBackground = itemView.findViewById<RelativeLayout>(R.id.type_bg)
        /**
         * Screen width in pixels, used as the exact width whenever the nested list or the row is
         * measured for its full natural height.
         */
        var rvWidth: Int

        init {
            layoutFunctions.run {
                // Sizes and colours are applied once when the holder is created, not on each bind,
                // so they stay the same across recycling.
                setViewHeight(typeRepoContainer, 80)
                setMargins(itemView.context, typeTextView, 12, 0, 12, 0)
                setViewDimens(itemView.context, typeArrow, 50, 50)
                setMargins(itemView.context, typeArrow, 0, 0, 8, 0)
                setViewHeight(bottomDivider, 3)
                setBackgroundColor(itemView.context, typeBackground, GlobalVars.selectedColorPalette)
            }
            rvWidth = itemView.resources.displayMetrics.widthPixels

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // A row tapped while the list is being updated has no position; the tap is
                    // dropped.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    // Scans the global menu for each entry whose name equals this row's type and
                    // toggles every match, so two entries with the same name would both toggle.
                    for (i in 0 until GlobalVars.myMenu.type.size) {
                        if (GlobalVars.myMenu.type[i] == type[adapterPosition]) {
                            if (!GlobalVars.myMenu.typeExpanded[i]) {
                                // Measures the nested list at screen width with unlimited height
                                // to learn the height it needs, e.g. three inner rows of 200 px
                                // give 600, then shrinks it to 0 and shows it so it grows from
                                // nothing.
                                subRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(rvWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                                val subContentHeight = subRecyclerView.measuredHeight

                                subRecyclerView.layoutParams.height = 0
                                subRecyclerView.visibility = View.VISIBLE

                                // Height runs from 0 to the measured height while the arrow turns
                                // from 0 to 90 degrees, both in one set lasting 300 ms and slowing
                                // toward the end.
                                val unwrapAnimator = ValueAnimator.ofInt(0, subContentHeight)
                                unwrapAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                                    override fun onAnimationUpdate(updatedAnimation: ValueAnimator) {
                                        val animatedValue = updatedAnimation.animatedValue as Int
                                        val layoutParams = subRecyclerView.layoutParams
                                        layoutParams.height = animatedValue
                                        // Assigning layoutParams back makes the view request a new
                                        // layout each frame, which changing the height field alone
                                        // does not do.
                                        subRecyclerView.layoutParams = layoutParams
                                    }
                                })

                                val rotateAnimator = ValueAnimator.ofFloat(0f, 90f)
                                rotateAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                                    override fun onAnimationUpdate(updatedAnimation: ValueAnimator) {
                                        val animatedValue = updatedAnimation.animatedValue as Float
                                        typeArrow.rotation = animatedValue
                                    }
                                })

                                val animatorSet = AnimatorSet()
                                animatorSet.playTogether(unwrapAnimator, rotateAnimator)
                                animatorSet.duration = 300 // ms
                                animatorSet.interpolator = DecelerateInterpolator()
                                animatorSet.start()
                                animatorSet.addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationEnd(animation: Animator) {
                                        // Height returns to WRAP_CONTENT so later changes in the
                                        // nested content resize it, and the row is measured again
                                        // so the listener gets its full expanded height along with
                                        // its top edge on screen.
                                        subRecyclerView.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                                        itemView.measure(View.MeasureSpec.makeMeasureSpec(rvWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                                        val typeLoc = IntArray(2)
                                        itemView.getLocationOnScreen(typeLoc)
                                        typeListener.onTypeClick(typeLoc[1], itemView.measuredHeight)
                                    }

                                    override fun onAnimationCancel(animation: Animator?) {}
                                    override fun onAnimationStart(animation: Animator?) {}
                                    override fun onAnimationRepeat(animation: Animator?) {}
                                })
                            } else {
                                // Read again when the collapse ends.
                                val expanded = GlobalVars.myMenu.typeExpanded
                                // Focus is cleared and the keyboard hidden first, so a focused
                                // field inside the list being closed does not keep the keyboard
                                // open.
                                itemView.clearFocus()
                                layoutFunctions.hideKeyboard(itemView.context, itemView)

                                // Measures the current full height of the nested list so the
                                // collapse starts from it and runs down to 0 while the arrow turns
                                // back from 90 to 0.
                                subRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(rvWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                                val subContentHeight = subRecyclerView.measuredHeight
                                val wrapAnimator = ValueAnimator.ofInt(subContentHeight, 0)
                                wrapAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                                    override fun onAnimationUpdate(updatedAnimation: ValueAnimator) {
                                        val animatedValue = updatedAnimation.animatedValue as Int
                                        val layoutParams = subRecyclerView.layoutParams
                                        layoutParams.height = animatedValue
                                        subRecyclerView.layoutParams = layoutParams
                                    }
                                })

                                val rotateAnimator = ValueAnimator.ofFloat(90f, 0f)
                                rotateAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                                    override fun onAnimationUpdate(updatedAnimation: ValueAnimator) {
                                        val animatedValue = updatedAnimation.animatedValue as Float
                                        typeArrow.rotation = animatedValue
                                    }
                                })

                                val animatorSet = AnimatorSet()
                                animatorSet.playTogether(wrapAnimator, rotateAnimator)
                                animatorSet.duration = 300 // ms
                                animatorSet.interpolator = DecelerateInterpolator()
                                animatorSet.start()
                                animatorSet.addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationEnd(animation: Animator?) {
                                        // Back to WRAP_CONTENT, as after expanding, so a later bind
                                        // of this holder to an expanded type shows its list. GONE
                                        // only after the height reaches 0, so the row shrinks
                                        // smoothly and then takes no layout space, and only if no
                                        // tap has expanded the type again meanwhile.
                                        subRecyclerView.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                                        if (!expanded[i]) subRecyclerView.visibility = View.GONE
                                    }

                                    override fun onAnimationCancel(animation: Animator?) {}
                                    override fun onAnimationStart(animation: Animator?) {}
                                    override fun onAnimationRepeat(animation: Animator?) {}

                                })
                            }
                            // The flag flips at tap time, before either animation has run, so a
                            // second tap during an animation already sees the new state and starts
                            // the opposite animation.
                            GlobalVars.myMenu.typeExpanded[i] = !GlobalVars.myMenu.typeExpanded[i]
                        }
                    }
                }
            })
        }
    }

    /**
     * Spacer row at the end of the list; it binds no data.
     */
    inner class ViewHolderLast constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val lastItemBackground = itemView.findViewById<LinearLayout>(R.id.rest_menu_last_item_bg)

        init {
            layoutFunctions.run {
                // The spacer's height is set to GlobalVars.bottomNavViewHeight, so the list ends
                // with that much blank space below the last type row.
                setBackgroundColor(itemView.context, lastItemBackground, GlobalVars.selectedColorPalette)
                val layoutParams = itemView.layoutParams
                layoutParams.height = GlobalVars.bottomNavViewHeight
                itemView.layoutParams = layoutParams
            }
        }
    }

    /**
     * Called only when an expand animation ends, with the row's top edge in screen coordinates and
     * its measured height; collapsing never calls it.
     */
    interface ITypeClickListener {
        fun onTypeClick(itemMinY: Int, itemHeight: Int)
    }
}
