/*
 * Builds the screen that offers to add a card: after the base onCreate it sizes a title, a
 * description, a button container, a postpone button, a dotted progress bar and a placeholder
 * through one LayoutFunctions instance. The screen has two exits, both with the same slide
 * animations: addCard opens AddCardActivity and postponeAddCard opens ProfileActivity. Each of
 * these two listeners is attached right after its view is looked up, between the sizing calls.
 */
package com.tortevik.skip.android.activities.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.activities.profile.AddCardActivity
import com.tortevik.skip.android.activities.profile.ProfileActivity
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.globals.LayoutFunctions

class PreAddCardActivity : BaseActivity() {

    /**
     * Starts as activity_pre_add_card. setLayoutId can swap it, and getLayoutId returns whatever
     * is stored.
     */
    private var layoutId = R.layout.activity_pre_add_card
    private val layoutFunctions = LayoutFunctions()

    override fun getLayoutId(): Int = layoutId
    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    /**
     * Only addCard and postponeAddCard get click listeners. The other lateinit views are just
     * sized, and all of them are set in onCreate.
     */
    private lateinit var preAddCardTitle: TextView
    private lateinit var preAddCardDescr: TextView
    private lateinit var addCardBtnContainer: RelativeLayout
    private lateinit var addCard: TextView
    private lateinit var postponeAddCard: TextView
    private lateinit var dottedProgressBar: RelativeLayout
    private lateinit var nextButtonPlaceholder: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        preAddCardTitle = findViewById(R.id.pre_add_card_title)

        layoutFunctions.setViewHeight(preAddCardTitle, 150)
        layoutFunctions.setMargins(this, preAddCardTitle, 16, 64, 16, 0)

        preAddCardDescr = findViewById(R.id.pre_add_card_descr)
        // This is the only view given a translation, -16 on the Y axis, and it is set before its
        // height and margins.
        layoutFunctions.setTranslationY(preAddCardDescr, -16)
        layoutFunctions.setViewHeight(preAddCardDescr, 56)
        layoutFunctions.setMargins(this, preAddCardDescr, 16, 0, 16, 0)

        addCardBtnContainer = findViewById(R.id.pre_add_card_btn_container)
        layoutFunctions.setViewHeight(addCardBtnContainer, 53)
        layoutFunctions.setMargins(this, addCardBtnContainer, 16, 56, 16, 0)

        // addCard itself is not sized here, unlike postponeAddCard, which gets width 100, height
        // 53 and margins below.
        addCard = findViewById(R.id.pre_add_card_button)
        addCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@PreAddCardActivity, AddCardActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        })

        postponeAddCard = findViewById(R.id.postpone_add_card_button)
        layoutFunctions.setViewWidth(this, postponeAddCard, 100)
        layoutFunctions.setViewHeight(postponeAddCard, 53)
        layoutFunctions.setMargins(this, postponeAddCard, 16, 16, 0, 0)

        postponeAddCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@PreAddCardActivity, ProfileActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        })

        // Neither the progress bar nor the 87-high placeholder gets a listener. 87 is the same
        // height given to the next buttons on the earlier onboarding screens.
        dottedProgressBar = findViewById(R.id.dotted_progress_three)
        layoutFunctions.setViewHeight(dottedProgressBar, 16)
        layoutFunctions.setMargins(this, dottedProgressBar, 0, 0, 0, 20)

        nextButtonPlaceholder = findViewById(R.id.pre_add_card_black_fill)
        layoutFunctions.setViewHeight(nextButtonPlaceholder, 87)
    }
}
