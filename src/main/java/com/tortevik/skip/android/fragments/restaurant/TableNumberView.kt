/*
 * Shows a panel where the user types a table number, with a confirm button that looks and acts
 * enabled only while the field holds text. The TextWatcher on tableNumberEditText copies each
 * change into tableNumberString and switches the button between the gray, non-clickable state and
 * the okColor, clickable one. Taps on the close and confirm buttons go to listener, which has to
 * be assigned before either is tapped, and the confirm tap parses the stored text as an Int.
 */
package com.tortevik.skip.android.fragments.restaurant

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tortevik.skip.android.R
import com.tortevik.skip.android.globals.LayoutFunctions

class TableNumberView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs){

    interface ITableNumberClickListener {
        fun tableNumberBtnClicked(tableNumber: Int)
        fun tableNumberCloseBtnClicked()
    }

    lateinit var listener: ITableNumberClickListener

    /**
     * Inflating with this as parent attaches the layout's children here, and the findViewById
     * fields below come after it because property initialisers run in declaration order.
     */
    private val thisView = inflate(context, R.layout.view_table_number, this)

    private val layoutFunctions = LayoutFunctions()

    /**
     * Copy of the field's latest text, empty until the user types.
     */
    private var tableNumberString = ""


    private val tableNumberTitle       = thisView.findViewById<TextView>(R.id.table_number_title)
    private val tableNumberCloseBtn    = thisView.findViewById<ImageButton>(R.id.table_number_close_btn)

    private val tableNumberTitleDivider = thisView.findViewById<View>(R.id.table_number_title_divider)

    private val tableNumberContainer = thisView.findViewById<RelativeLayout>(R.id.table_number_container)
    val tableNumberEditText = thisView.findViewById<EditText>(R.id.table_number_edittext)

    private val tableNumberBtnDivider = thisView.findViewById<View>(R.id.table_number_btn_divider)
    private val tableNumberBtn = thisView.findViewById<TextView>(R.id.table_number_btn)


    init {
        layoutFunctions.setViewHeight   ( tableNumberTitle, 80)
        layoutFunctions.setMargins      ( context, tableNumberTitle, 16, 0, 16, 0)


        layoutFunctions.setViewDimens   ( context, tableNumberCloseBtn, 64, 80)
        layoutFunctions.setPadding      ( context, tableNumberCloseBtn, 20, 20, 20, 20)

        layoutFunctions.setViewHeight   ( tableNumberTitleDivider, 3)

        layoutFunctions.setViewHeight   ( tableNumberContainer, 172)

        layoutFunctions.setViewHeight   ( tableNumberEditText, 96)
        layoutFunctions.setMargins      ( context, tableNumberEditText, 48, 0, 48, 0)

        layoutFunctions.setViewHeight   ( tableNumberBtnDivider, 3)

        layoutFunctions.setViewHeight   ( tableNumberBtn, 87)

        // The button starts in the same disabled state the watcher uses for empty text, since the
        // field begins empty.
        tableNumberBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.color_palette_gray_base))
        tableNumberBtn.setClickable(false)
        tableNumberBtn.setFocusable(false)

        tableNumberEditText.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null or empty text disables the button again, for example after deleting the
                // last digit, while any text, such as "12", enables it.
                if(s.isNullOrEmpty()){
                    tableNumberBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.color_palette_gray_base))
                    tableNumberBtn.setClickable(false)
                    tableNumberBtn.setFocusable(false)
                }
                else{
                    tableNumberBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.okColor))
                    tableNumberBtn.setClickable(true)
                    tableNumberBtn.setFocusable(true)
                }
                tableNumberString = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        })


        tableNumberCloseBtn.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                listener.tableNumberCloseBtnClicked()
            }
        })

        tableNumberBtn.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // setOnClickListener turns clickable back on, undoing the setClickable(false)
                // above, so this check is what blocks an empty submission; parseInt throws
                // NumberFormatException for text that is not an Int, such as a value above
                // 2147483647.
                if(tableNumberString.isNotEmpty()){
                    listener.tableNumberBtnClicked(Integer.parseInt(tableNumberString))
                }
            }
        })
    }

}
