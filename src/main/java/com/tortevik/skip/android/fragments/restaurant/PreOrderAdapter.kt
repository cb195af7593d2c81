package com.tortevik.skip.android.fragments.restaurant

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.LayoutFunctions

import java.util.ArrayList

/**
 * Lists pre-order options as plain strings and reports the clicked string to the listener.
 */
class PreOrderAdapter(private val listener: IPreOrderClickListener)
    : RecyclerView.Adapter<PreOrderAdapter.ViewHolder>() {

    private var options: List<String> = ArrayList()

    /**
     * Keeps the caller's list reference rather than copying it. Later changes to that list reach
     * the adapter only after another update or notify call.
     */
    fun updateItems(options: List<String>){
        this.options = options
        notifyDataSetChanged()
    }

    interface IPreOrderClickListener{
        fun onPreOrderOptionClick(clickedOption: String)
    }

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
            = ViewHolder(LayoutInflater.from(parent.context)
        .inflate(R.layout._rv_item_pre_order_repo, parent, false), listener)

    override fun onBindViewHolder(holder: ViewHolder, position: Int){
        holder.preOrderTextView.text = options[position]
    }

    /**
     * Inner class so the click handler can read the adapter's current options list.
     */
    inner class ViewHolder(itemView: View, private val itemListener: IPreOrderClickListener)
        : RecyclerView.ViewHolder(itemView){
        var preOrderTextView: TextView = itemView.findViewById(R.id.pre_order_repo_text_view)
        private val layoutFunctions = LayoutFunctions()

        init {
            layoutFunctions.setViewHeight(preOrderTextView, 50)
            layoutFunctions.setMargins(itemView.context, preOrderTextView, 12,0,12,0)

            itemView.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View){
                    // The item is read at click time from the current list, so after updateItems
                    // the click reports the new string at that position. A row tapped before the
                    // list is laid out again, or while it is removed, has no position and reports
                    // nothing.
                    if (adapterPosition != RecyclerView.NO_POSITION) itemListener.onPreOrderOptionClick(options[adapterPosition])
                }
            })
        }
    }
}
