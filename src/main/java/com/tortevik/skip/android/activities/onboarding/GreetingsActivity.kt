/*
 * Builds the first onboarding screen: after the base onCreate it finds a greeting, a description
 * and a next button and sizes each through one LayoutFunctions instance. A tap on the button opens
 * PermissionsActivity with a right-to-left slide.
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

class GreetingsActivity : BaseActivity() {

    /**
     * Mutable so that setLayoutId can replace the layout that getLayoutId reports. It starts as
     * activity_greetings.
     */
    private var layoutId = R.layout.activity_greetings
    private val layoutFunctions = LayoutFunctions()

    override fun getLayoutId(): Int = layoutId
    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    /**
     * These are assigned only in onCreate, so reading any lateinit field before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appDescription: TextView
    private lateinit var helloPhrase: TextView
    private lateinit var nextButton: RelativeLayout
    private lateinit var nextBtnText: TextView
    private lateinit var nextBtnArrow: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each lookup runs after super.onCreate and is followed by its sizing calls, height first
        // and then margins with this activity passed in.
        helloPhrase = findViewById(R.id.helloPhraze)
        layoutFunctions.setViewHeight(helloPhrase, 186)
        layoutFunctions.setMargins(this, helloPhrase, 24, 100, 24, 0)

        appDescription = findViewById(R.id.appDescription)
        layoutFunctions.setViewHeight(appDescription, 80)
        layoutFunctions.setMargins(this, appDescription, 24, 24, 24, 0)

        nextButton = findViewById(R.id.next_button_1)
        layoutFunctions.setViewHeight(nextButton, 87)

        nextBtnText = findViewById(R.id.next_btn_1_text)
        layoutFunctions.setViewWidth(this, nextBtnText, 60)
        layoutFunctions.setViewHeight(nextBtnText, 40)

        nextBtnArrow = findViewById(R.id.next_btn_1_arrow)
        layoutFunctions.setViewDimens(this, nextBtnArrow, 40, 20)

        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // overridePendingTransition must come directly after startActivity so the slide
                // animations replace the default transition for this launch.
                val intent = Intent(this@GreetingsActivity, PermissionsActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        })
    }
}
