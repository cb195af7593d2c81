/*
 * Shows one editable comment row per unit of a menu item and keeps each row's text and "added"
 * flag in the shared menu model GlobalVars.myMenu. The parent calls update with a row count and
 * with the type, subtype, item name and parent position that locate the item, and every row
 * rebinds. Binding finds the item by matching type and subtype names, then reads itemComment and
 * commentAdded at [parentPosition][row]. Typing writes the text back and clears the flag when the
 * text changed. Pressing the add button on non-empty text sets the flag, plays the done animation
 * and passes the text to the listener.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.graphics.drawable.AnimatedVectorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions

class ItemCommentTableAdapter(private val listener: IAddCommentListener) : RecyclerView.Adapter<ItemCommentTableAdapter.ViewHolder?>() {
    private var numberOfItems = 0
    private var type = ""
    private var subType = ""
    private var itemName = ""
    /**
     * First index into the item's itemComment and commentAdded tables. It is -1 only before
     * update, when the count is still zero, so no row is ever bound with it.
     */
    private var parentPosition = -1
    private val layoutFunctions: LayoutFunctions = LayoutFunctions()

    /**
     * Set to the done mark's drawable just before it starts. One field pair is shared by all
     * holders, and there are two because the drawable may be the platform class or the compat
     * class.
     */
    private lateinit var avdOld : AnimatedVectorDrawable
    private lateinit var avdNew : AnimatedVectorDrawableCompat

    /**
     * Replaces every key at once, and notifyDataSetChanged rebinds all rows, so the new row count
     * and indexes are used together.
     */
    fun update(numberOfItems:Int, type:String, subType:String, itemName:String, parentPosition:Int) {
        this.numberOfItems = numberOfItems
        this.type = type
        this.subType = subType
        this.itemName = itemName
        this.parentPosition = parentPosition
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return numberOfItems
    }

    override  fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout._rv_item_comment, parent, false)
        return ViewHolder(v,listener)
    }

    override fun onBindViewHolder(holder : ViewHolder, position : Int) {
        // Hints count from 1: row 0 gets the argument 1.
        holder.itemCommentEdit.hint = holder.itemView.resources.getString(R.string.order_comment_hint, position+1)

        // If no type or subtype name matches, the row keeps whatever text and button state it last
        // had. If names repeat, each match is applied in turn and the last one wins.
        for (i in 0 until GlobalVars.myMenu.type.size) {
            if (GlobalVars.myMenu.type[i] == type) {
                // loop through subtypes of the matching type
                for (j in 0 until GlobalVars.myMenu.subtypes[i].subtype.size) {
                    if (GlobalVars.myMenu.subtypes[i].subtype[j] == subType) {
                        // An empty stored comment empties the field, which a recycled row may
                        // still fill with another row's text, and shows the add button.
                        if (GlobalVars.myMenu.subtypes[i].items[j].itemComment[parentPosition][position] != "") {
                            holder.itemCommentEdit.setText(GlobalVars.myMenu.subtypes[i].items[j].itemComment[parentPosition][position])
                            // A stored comment that is marked added shows the done mark and
                            // restarts its animation on every bind, not only when first added.
                            if (GlobalVars.myMenu.subtypes[i].items[j].commentAdded[parentPosition][position]) {
                                holder.addCommentBtn.visibility = View.GONE
                                holder.addCommentDone.visibility = View.VISIBLE
                                // The when has no else branch, so a drawable of any other class is
                                // shown without animating.
                                when (val d = holder.addCommentDone.drawable) {
                                    is AnimatedVectorDrawableCompat -> {
                                        avdNew = d
                                        avdNew.start()
                                    }
                                    is AnimatedVectorDrawable -> {
                                        avdOld = d
                                        avdOld.start()
                                    }
                                }
                            } else {
                                holder.addCommentBtn.visibility = View.VISIBLE
                                holder.addCommentDone.visibility = View.GONE
                            }
                        } else {
                            holder.itemCommentEdit.setText("")
                            holder.addCommentBtn.visibility = View.VISIBLE
                            holder.addCommentDone.visibility = View.GONE
                        }

                    }
                }
            }
        }
    }

    /**
     * It is an inner class so its listeners read the adapter's current type, subType,
     * parentPosition and itemName at the moment they fire, not the values at creation.
     */
    inner class ViewHolder(itemView: View, listener: IAddCommentListener) : RecyclerView.ViewHolder(itemView) {
        private val itemCommentContainer: RelativeLayout = itemView.findViewById(R.id.item_comment_container)
        var itemCommentEdit: EditText = itemView.findViewById(R.id.item_comment_edit)
        private val itemCommentBtnContainer: RelativeLayout = itemView.findViewById(R.id.item_comment_btn_container)
        var addCommentBtn: TextView = itemView.findViewById(R.id.add_comment_btn)
        var addCommentDone: ImageView = itemView.findViewById(R.id.add_comment_done)
        private val commentDivider: View = itemView.findViewById(R.id.comment_divider)

        init {
            layoutFunctions.setViewHeight(itemCommentContainer, 32)
            layoutFunctions.setViewWidth(itemView.context, itemCommentBtnContainer, 64)
            itemCommentEdit.setPrivateImeOptions("nm")
            itemCommentEdit.clearFocus()
            addCommentBtn.setOnClickListener {
                // An empty field does nothing: the button stays, the flag is untouched and the
                // listener is not called.
                if (itemCommentEdit.text.isNotEmpty()) {
                    addCommentBtn.visibility = View.GONE
                    addCommentDone.visibility = View.VISIBLE
                    when (val d = addCommentDone.drawable) {
                        is AnimatedVectorDrawableCompat -> {
                            avdNew = d
                            avdNew.start()
                        }
                        is AnimatedVectorDrawable -> {
                            avdOld = d
                            avdOld.start()
                        }
                    }

                    // mark this comment as added in the menu model
                    for (i in 0 until GlobalVars.myMenu.type.size) {
                        if (GlobalVars.myMenu.type[i] == type) {
                            for (j in 0 until GlobalVars.myMenu.subtypes[i].subtype.size) {
                                // The flag is set in the model before the listener is called, and
                                // the row is taken from adapterPosition at click time.
                                if (GlobalVars.myMenu.subtypes[i].subtype[j] == subType) {
                                    (GlobalVars.myMenu.subtypes[i].items[j].commentAdded[parentPosition])[adapterPosition] = true
                                }
                            }
                        }
                    }

                    listener.onCommentAdded(itemName, adapterPosition, itemCommentEdit.text.toString())
                }
            }
            layoutFunctions.setViewHeight(commentDivider, 12)
            itemCommentEdit.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s : Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Any edit hides the done mark and shows the add button again. A text that
                    // differs from the stored one also clears the model's commentAdded flag, as it
                    // has not been sent; the same text set again by a bind keeps it.
                    addCommentBtn.visibility = View.VISIBLE
                    addCommentDone.visibility = View.GONE
                    if (s != null) {
                        // strip a just-typed invalid character
                        if (count in 1..50 && invalidChars.contains(s.last().toString())) {
                            val remove = s.dropLast(1).toString()
                            // Clearing and then appending runs this listener twice more, with
                            // counts 0 and 2. Those runs store the text in the model before this
                            // outer run finishes and stores the same text again.
                            itemCommentEdit.setText("")
                            itemCommentEdit.append(remove)
                        }
                    }
                    // store the current text in the menu model
                    for (i in 0 until GlobalVars.myMenu.type.size) {
                        if (GlobalVars.myMenu.type[i] == type) {
                            for (j in 0 until GlobalVars.myMenu.subtypes[i].subtype.size) {
                                if (GlobalVars.myMenu.subtypes[i].subtype[j] == subType) {
                                    // The text is compared before it is stored, so a bind that
                                    // sets the same stored text leaves the flag as it is.
                                    if ((GlobalVars.myMenu.subtypes[i].items[j].itemComment[parentPosition])[adapterPosition] != itemCommentEdit.text.toString()) {
                                        (GlobalVars.myMenu.subtypes[i].items[j].commentAdded[parentPosition])[adapterPosition] = false
                                    }
                                    (GlobalVars.myMenu.subtypes[i].items[j].itemComment[parentPosition])[adapterPosition] = itemCommentEdit.text.toString()
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    interface IAddCommentListener {
        fun onCommentAdded(itemName:String,commentPosition:Int,comment:String)
    }

    /**
     * Each character of this string is one forbidden character, and contains on a one-character
     * string tests membership. It is set when the adapter is built, before any holder can use it.
     */
    private val invalidChars = "*{}[]$?/\\=\""
}
