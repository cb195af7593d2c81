/*
 * Lists the menu's option groups from the shared myMenuOptions list, one row per group, each with
 * a label, a selection-status text and a nested list built by OrderOptionsItemAdapter. Whether a
 * group's nested list is open is kept in that group's isExpanded flag, not in the view holder, so
 * it outlives view recycling. A tap flips the flag and animates the nested list open or shut, and
 * each later bind re-applies the flag to whichever holder shows that row. Checkbox events from the
 * nested lists go to the listener passed into this adapter.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.animation.Animator
import android.animation.ValueAnimator
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.GlobalVars.Companion.myMenuOptions
import com.tortevik.skip.android.globals.LayoutFunctions

class OrderOptionsAdapter(private val listener: OrderOptionsItemAdapter.IOptionsCheckBoxListener) : RecyclerView.Adapter<OrderOptionsAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val orderOptionsRepoContainer: RelativeLayout = itemView.findViewById(R.id.order_options_repo_container)
        var orderOptionsTypeText: TextView = itemView.findViewById(R.id.order_options_type_text)
        var orderOptionsMandatoryText: TextView = itemView.findViewById(R.id.order_options_mandatory_text)
        var orderOptionsItemTable: RecyclerView = itemView.findViewById(R.id.order_options_item_table)
        private val orderOptionsDivider: View = itemView.findViewById(R.id.order_options_divider)
        /**
         * Screen width in pixels, used as the exact width when measuring the nested list for its
         * full height; it is the display width, not the width of this row's parent.
         */
        private val rvWidth: Int
        private val layoutFunctions = LayoutFunctions()


        init {
            val resources = itemView.resources
            val displayMetrics: DisplayMetrics = resources.displayMetrics
            rvWidth = displayMetrics.widthPixels

            // Padding, sizes and margins are set in code once per holder, at creation, not on each
            // bind; only setViewHeight is called without a context.
            layoutFunctions.setPadding(itemView.context, itemView, 0, 0, 0, 0)
            layoutFunctions.setViewHeight(orderOptionsRepoContainer, 64)
            layoutFunctions.setMargins(itemView.context, orderOptionsTypeText, 12, 0, 12, 0)
            layoutFunctions.setViewWidth(itemView.context, orderOptionsMandatoryText, 90)
            layoutFunctions.setMargins(itemView.context, orderOptionsMandatoryText, 0, 0, 12, 0)
            layoutFunctions.setViewHeight(orderOptionsDivider, 3)

            // The group's shared isExpanded flag is flipped before animating, so a later rebind of
            // this position sees the new state and does not undo the toggle.
            itemView.setOnClickListener {
                if (myMenuOptions[adapterPosition].isExpanded) {
                    myMenuOptions[adapterPosition].isExpanded = false
                    collapseTable()

                } else {
                    myMenuOptions[adapterPosition].isExpanded = true
                    expandTable()
                }
            }
        }

        /**
         * Measures the nested list at exact screen width and unbounded height to find its full
         * content height, then grows it from 0 to that height over 500 ms, decelerating. For a
         * measured height of 480 px the height runs 0 to 480 and then stays fixed at 480, the last
         * value written to layoutParams.
         */
        fun expandTable() {
            orderOptionsItemTable.measure(View.MeasureSpec.makeMeasureSpec(rvWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val targetHeight = orderOptionsItemTable.measuredHeight
            // Height is zeroed before the list becomes VISIBLE so it does not show at full size
            // before the first animation frame.
            orderOptionsItemTable.layoutParams.height = 0
            orderOptionsItemTable.visibility = View.VISIBLE

            val valueAnimator = ValueAnimator.ofInt(0, targetHeight)
            valueAnimator.addUpdateListener { updatedAnimation ->
                val animatedValue = updatedAnimation.animatedValue as Int
                val layoutParams = orderOptionsItemTable.layoutParams
                layoutParams.height = animatedValue
                orderOptionsItemTable.layoutParams = layoutParams
            }
            valueAnimator.duration = 500
            valueAnimator.interpolator = DecelerateInterpolator()
            valueAnimator.start()
        }

        /**
         * Starts from a fresh measurement of the full content height, not the current on-screen
         * height, and shrinks the list to 0 over 500 ms.
         */
        fun collapseTable() {
            orderOptionsItemTable.measure(View.MeasureSpec.makeMeasureSpec(rvWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val initialHeight = orderOptionsItemTable.measuredHeight

            val valueAnimator = ValueAnimator.ofInt(initialHeight, 0)
            valueAnimator.addUpdateListener { updatedAnimation ->
                val animatedValue = updatedAnimation.animatedValue as Int
                val layoutParams = orderOptionsItemTable.layoutParams
                layoutParams.height = animatedValue
                orderOptionsItemTable.layoutParams = layoutParams
            }
            valueAnimator.duration = 500
            valueAnimator.interpolator = DecelerateInterpolator()
            valueAnimator.start()

            valueAnimator.addListener(object : Animator.AnimatorListener{
                override fun onAnimationEnd(animation: Animator) {
                    // The list becomes GONE only when the shrink finishes, and onBindViewHolder
                    // reads that visibility to decide whether to animate.
                    orderOptionsItemTable.visibility = View.GONE
                }
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    /**
     * Row count follows the global list directly, so changes to myMenuOptions appear only after
     * this adapter is notified.
     */
    override fun getItemCount(): Int {
        return myMenuOptions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout._rv_item_order_options_repo, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.orderOptionsTypeText.text = myMenuOptions[position].localized
        // The number of chosen options picks the status text: 1 and more than 1 each get their own
        // string with the count, for example 3 chosen gives the multiple string with 3. Only with
        // 0 chosen does canChooseSeveral decide, giving the mandatory_true string when it is 0 and
        // mandatory_false otherwise.
        val countChoices = myMenuOptions[position].options.filter {it.isChosen}.count()
        if (countChoices == 1) {
            holder.orderOptionsMandatoryText.text = holder.itemView.resources.getString(R.string.order_options_one_selected, countChoices)
        } else if (countChoices > 1) {
            holder.orderOptionsMandatoryText.text = holder.itemView.resources.getString(R.string.order_options_multiple_selected, countChoices)
        } else if (myMenuOptions[position].canChooseSeveral == 0) {
            holder.orderOptionsMandatoryText.text = holder.itemView.resources.getString(R.string.order_options_mandatory_true)
        } else {
            holder.orderOptionsMandatoryText.text = holder.itemView.resources.getString(R.string.order_options_mandatory_false)
        }

        // A new layout manager and a new OrderOptionsItemAdapter are made on every bind, so a
        // recycled holder never keeps the previous group's nested adapter; updateItems then loads
        // this group's options.
        holder.orderOptionsItemTable.layoutManager = LinearLayoutManager(holder.orderOptionsItemTable.context)
        holder.orderOptionsItemTable.adapter = OrderOptionsItemAdapter(listener)

        val adapter = holder.orderOptionsItemTable.adapter as OrderOptionsItemAdapter
        adapter.updateItems(myMenuOptions[position])

        // Brings the holder's current visibility in line with the group's flag: a table left GONE
        // is animated open, one left VISIBLE is animated shut, and otherwise visibility is just
        // set with no animation.
        if (myMenuOptions[position].isExpanded) {
            if (holder.orderOptionsItemTable.visibility == View.GONE) {
                holder.expandTable()
            } else {
                holder.orderOptionsItemTable.visibility = View.VISIBLE
            }
        } else {
            if (holder.orderOptionsItemTable.visibility == View.VISIBLE) {
                holder.collapseTable()
            } else {
                holder.orderOptionsItemTable.visibility = View.GONE
            }
        }
    }
}
