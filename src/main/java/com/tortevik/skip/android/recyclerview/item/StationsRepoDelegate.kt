/*
 * Shows one station per row, with its name and, when the station is not online, an offline label.
 * The type check claims StationsRepoItem entries, the row is inflated from the station layout, and
 * binding reads the item's nested station object. Each holder builds its own LayoutFunctions,
 * sizes and offsets its two texts once, and reports taps as the adapter position.
 */
package com.tortevik.skip.android.recyclerview.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.ListAdapterDelegate

class StationsRepoDelegate(private val listener: IClickListener) :
    ListAdapterDelegate<StationsRepoItem, Item, StationsRepoDelegate.ViewHolder>() {

    interface IClickListener {
        fun onStationClick(clickedIndex: Int)
    }

    override fun isForViewType(item: Item, items: List<Item>, pos: Int): Boolean {
        return item is StationsRepoItem
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout._rv_item_station_repo, parent, false)
        return ViewHolder(view, listener)
    }


    override fun onBindViewHolder(item: StationsRepoItem, viewHolder: ViewHolder) {
        viewHolder.stationTextView.text = item.viewModel.station.stationName
        // Only online == 1 counts as online, so 0 or any other value shows the offline label. Both
        // branches set visibility because holders are reused, and a recycled row would otherwise
        // keep the previous station's status.
        if (item.viewModel.station.online == 1) {
            viewHolder.stationStatusView.setVisibility(View.GONE)
        } else {
            viewHolder.stationStatusView.setVisibility(View.VISIBLE)
            viewHolder.stationStatusView.text =
                viewHolder.itemView.resources.getString(R.string.station_offline_label)
        }
    }

    inner class ViewHolder(itemView: View, private val itemListener: IClickListener) :
        RecyclerView.ViewHolder(itemView) {
        var stationTextView: TextView = itemView.findViewById(R.id.station_repo_text_view)
        var stationStatusView: TextView = itemView.findViewById(R.id.station_repo_status_view)
        private val layoutFunctions: LayoutFunctions

        init {
            layoutFunctions = LayoutFunctions()
            layoutFunctions.setViewHeight(stationTextView, 50)
            layoutFunctions.setMargins(itemView.context, stationTextView, 12, 0, 12, 0)
            layoutFunctions.setViewHeight(stationStatusView, 20)
            layoutFunctions.setMargins(itemView.context, stationStatusView, 12, 0, 12, 0)
            // The status text is given a translation of -10 after its height and margins are set,
            // so it is offset from its laid-out place.
            layoutFunctions.setTranslationY(stationStatusView, -10)
            itemView.setOnClickListener { itemListener.onStationClick(adapterPosition) }
        }
    }
}
