/*
 * Shows a list of restaurants in a RecyclerView, with position 0 drawn as a header row and every
 * later position drawn as a restaurant row. updateItems splits the given places into three
 * parallel lists of names, addresses and distances, plus a flag for whether location is on, and
 * then redraws everything. Binding reads these lists by adapter position. Both row kinds pass
 * clicks to the IClickListener supplied by the caller: restaurant rows send their name, and the
 * header sends a fixed string.
 */
package com.tortevik.skip.android.fragments.maps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.RestInfoModel

class CheckInRestaurantAdapter(
    private val listener: IClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * name, address and distance are parallel lists built from the same places list, so index p in
     * each refers to the same place.
     */
    private var name: List<String> = emptyList()
    private var address: List<String> = emptyList()
    private var distance: List<Double> = emptyList()
    /**
     * When this is false, every restaurant row shows "-" instead of a distance.
     */
    private var locEnabled: Boolean = true
    private val layoutFunctions = LayoutFunctions()

    /**
     * Replaces all three lists at once and calls notifyDataSetChanged, so the whole list is
     * redrawn rather than updated row by row.
     */
    fun updateItems(places: List<RestInfoModel>, locEnabled: Boolean) {
        this.name = places.map { it.name }
        this.address = places.map { it.address }
        this.distance = places.map { it.locDistance }
        this.locEnabled = locEnabled
        notifyDataSetChanged()
    }

    /**
     * Redraws only position 0, which is the header, so its height is read again from
     * GlobalVars.restRepoFirstItemHeight.
     */
    fun itemChanged() {
        notifyItemChanged(0)
    }

    /**
     * The count is the size of the name list, and getItemViewType decides which layout each
     * position uses.
     */
    override fun getItemCount(): Int = name.size

    /**
     * viewType 1 comes from position 0 and uses the header layout; every other type uses the
     * restaurant layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout._rv_item_restaurant_first, parent, false)
            ViewHolderFirst(view, listener)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout._rv_item_restaurant_repo, parent, false)
            ViewHolderMain(view, listener)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            1 -> {
                val mainVH = holder as ViewHolderFirst
                // Only the header row's height is set at bind time; it shows no restaurant data.
                val params = mainVH.itemView.layoutParams
                params.height = GlobalVars.restRepoFirstItemHeight
                mainVH.itemView.layoutParams = params
            }
            2 -> {
                val mainVH = holder as ViewHolderMain
                mainVH.nameTextView.text = name[position]
                mainVH.addressTextView.text = address[position]
                // If the distance list is empty or location is off, "-" is shown instead of a
                // distance.
                if (distance.isNotEmpty() && locEnabled) {
                    // Distances under 1000 are shown in metres and cut down to a whole number, so
                    // 742.6 shows as 742.
                    if (distance[position] < 1000) {
                        val roundedValue = distance[position].toInt()
                        mainVH.distanceToMe.text =
                            holder.itemView.resources.getString(
                                R.string.check_in_view_distance_m,
                                roundedValue
                            )
                    } else {
                        // Larger distances are divided by 1000 and shown to one decimal place in
                        // kilometres, so 1534.0 shows as "1.5"; String.format uses the default
                        // locale, so the decimal sign can differ between devices.
                        val roundedValue = String.format("%.1f", distance[position] / 1000)
                        mainVH.distanceToMe.text =
                            holder.itemView.resources.getString(
                                R.string.check_in_view_distance_km,
                                roundedValue
                            )
                    }
                } else
                    mainVH.distanceToMe.text = "-"
            }
            else -> {

            }
        }
    }

    // Position 0 is the header row with the handle bar, all others are restaurants.
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 1
            else -> 2
        }
    }

    inner class ViewHolderMain(itemView: View, listener: IClickListener) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var nameTextView: TextView = itemView.findViewById(R.id.restaurantName)
        var addressTextView: TextView = itemView.findViewById(R.id.restaurantAddress)
        var locContainer: RelativeLayout = itemView.findViewById(R.id.loc_container)
        var placeMarker: ImageView = itemView.findViewById(R.id.placeMarker)
        var distanceToMe: TextView = itemView.findViewById(R.id.distanceToMe)
        private val orderListener = listener


        init {
            // Margins and sizes are set once, when the holder is created, through LayoutFunctions
            // using the view's context.
            layoutFunctions.setMargins(itemView.context, nameTextView, 24,8,24,0)
            layoutFunctions.setMargins(itemView.context, addressTextView, 24,0,24,16)
            layoutFunctions.setMargins(itemView.context, locContainer, 0,0,24,16)
            layoutFunctions.setViewDimens(itemView.context, placeMarker, 10, 16)
            layoutFunctions.setMargins(itemView.context, distanceToMe, 8,0,0,0)
            itemView.setOnClickListener(this) }


        override fun onClick(v: View?) {
            // Reports the name at the holder's current adapter position, so the listener gets the
            // restaurant that was tapped.
            orderListener.onItemClick(name[adapterPosition])
        }
    }

    inner class ViewHolderFirst(itemView: View, listener: IClickListener) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private var handleBar: ImageView = itemView.findViewById(R.id.map_item_handle_bar)
        private val orderListener = listener

        init {
            layoutFunctions.setViewDimens(itemView.context, handleBar, 90, 6)
            val layoutParams = handleBar.layoutParams as ViewGroup.MarginLayoutParams
            // These margins are set straight on the layout params in raw values, not through
            // LayoutFunctions.
            layoutParams.setMargins(0, 0, 0, 8)
            handleBar.layoutParams = layoutParams
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // A tap on the header sends the fixed string "dummyItem" instead of a restaurant name.
            orderListener.onItemClick("dummyItem")
        }

    }

    interface IClickListener {
        fun onItemClick(restaurant: String)
    }
}
