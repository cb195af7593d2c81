/*
 * Builds the second onboarding screen the same way as the greetings screen: after the base
 * onCreate it finds a note, an action description and a next button and sizes them through one
 * LayoutFunctions instance. A tap on the button opens RegisterEmailActivity with the same slide
 * animations.
 */
package com.tortevik.skip.android.activities.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.globals.LayoutFunctions

class PermissionsActivity : BaseActivity() {

    /**
     * getLayoutId returns this value, which starts as activity_permissions and changes only
     * through setLayoutId.
     */
    private var layoutId = R.layout.activity_permissions
    private val layoutFunctions = LayoutFunctions()

    override fun getLayoutId(): Int = layoutId
    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    private lateinit var importantNote: TextView
    private lateinit var actionDescription: TextView
    private lateinit var nextButton: RelativeLayout
    private lateinit var nextBtnText: TextView
    private lateinit var nextBtnArrow: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The heights differ from the greetings screen (120 and 150 instead of 186 and 80). The
        // margin arguments and the button sizes match it.
        importantNote = findViewById(R.id.importantNote)
        layoutFunctions.setViewHeight(importantNote, 120)
        layoutFunctions.setMargins(this, importantNote, 24, 100, 24, 0)

        actionDescription = findViewById(R.id.actionDescription)
        layoutFunctions.setViewHeight(actionDescription, 150)
        layoutFunctions.setMargins(this, actionDescription, 24, 24, 24, 0)

        nextButton = findViewById(R.id.next_button_22)
        layoutFunctions.setViewHeight(nextButton, 87)

        nextBtnText = findViewById(R.id.next_btn_2_text)
        layoutFunctions.setViewWidth(this, nextBtnText, 60)
        layoutFunctions.setViewHeight(nextBtnText, 40)

        nextBtnArrow = findViewById(R.id.next_btn_2_arrow)
        layoutFunctions.setViewDimens(this, nextBtnArrow, 40, 20)

        // The listener is registered on the container nextButton, not on nextBtnText or
        // nextBtnArrow. The slide call has to come right after startActivity to apply to this
        // launch.
        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@PermissionsActivity, RegisterEmailActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        })
    }
}
