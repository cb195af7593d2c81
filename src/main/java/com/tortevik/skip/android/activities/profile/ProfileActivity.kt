/*
 * Shows the signed-in user's profile: name, email and a list of saved payment cards, with buttons
 * to add a card, edit the profile, delete the account and, during onboarding, finish registration.
 * Card and profile work goes through the presenter, which reports back through onDefaultCardSet,
 * onProfileDeleted, showCards and fetchCardsFailed. Deleting a card runs a chain: remove it from
 * GlobalVars.myCards, detach it through detachPM, then detachPMFromDb, then pick a new default
 * card if needed, then reload the list. Each failure shows twoButtonPopUp, whose right button
 * retries the failed step and whose left button hides the loading overlay. progressView is a
 * shared dimmed overlay that marks every pending operation and also backs the delete-account
 * dialog.
 */
package com.tortevik.skip.android.activities.profile

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.activities.onboarding.RegisterEmailActivity
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.core.BaseActivity
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.globals.SharedPreference
import com.tortevik.skip.android.model.BadgeCountModel
import com.tortevik.skip.android.model.CustomCardModel
import com.tortevik.skip.android.model.MenuModelStation
import com.tortevik.skip.android.pop_up_views.NotificationPopUp
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.android.recyclerview.AdapterDelegateManager
import com.tortevik.skip.android.recyclerview.Item
import com.tortevik.skip.android.recyclerview.item.CardInfoRepoDelegate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the presenter's view and as the card-row click listener for CardInfoRepoDelegate, so row
 * taps land in onCardDefaultClick and onCardDeleteClick.
 */
class ProfileActivity : BaseActivity(), ProfileContract.IView,
    CardInfoRepoDelegate.IMyCardEditClickListener {

    /**
     * Defaults to the profile layout; setLayoutId can replace it before getLayoutId is read.
     */
    private var layoutId = R.layout.activity_profile

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    private val layoutFunctions = LayoutFunctions()
    /**
     * Used here only for its connectivity check before network work.
     */
    private val networkFunctions = SkipAPI()

    private val job = SupervisorJob()
    val provider = Injection.provideCoroutinesDispatcherProvider()
    private val scope = CoroutineScope(provider.main + job)

    /**
     * Use cases for the two deletion steps: detachPM runs first and detachPMFromDb only after it
     * succeeds.
     */
    val detachPM = Injection.provideDetachPMUseCase()
    val detachPMFromDb = Injection.provideDetachPMFromDbUseCase()

    private lateinit var nameTitle: TextView
    private lateinit var exitProfileButton: ImageButton
    private lateinit var registeredEmail: TextView
    private lateinit var addCardButton: TextView
    private lateinit var profileBtnContainer: RelativeLayout
    private lateinit var changeProfileButton: TextView
    private lateinit var deleteProfileButton: TextView
    private lateinit var cardTableTitle: TextView
    private lateinit var cardTable: RecyclerView

    private lateinit var notificationPopUp: NotificationPopUp
    /**
     * Measured height of notificationPopUp, filled once in onCreate.
     */
    var notificationHeight = 0

    private lateinit var accDeletePopUp: TwoButtonPopUp
    internal lateinit var twoButtonPopUp: TwoButtonPopUp
    /**
     * Slide distance for twoButtonPopUp; each caller re-measures it after setting new texts,
     * because the texts can change the height.
     */
    var popUpHeight = 0
    /**
     * Slide distance for accDeletePopUp, measured once after its texts are set in onCreate.
     */
    var popUpHeightDelDialog = 0

    private lateinit var progressView: RelativeLayout
    internal lateinit var progressBar: ProgressBar

    private lateinit var registrationDoneBtn: RelativeLayout

    /**
     * Card that should become the default; onDefaultCardSet finds it in GlobalVars.myCards with ==
     * and marks only that entry "yes".
     */
    var newDefaultCard = CustomCardModel("", "", "", "", "", 0, 0, "", "")
    private lateinit var removedCard: CustomCardModel
    /**
     * Index in GlobalVars.myCards of a card with the removed card's type, or -1 when none matched;
     * reset on each delete click.
     */
    var newDefaultCardIndex = -1
    /**
     * Read only after the detach steps finish, so it must be captured before the card leaves the
     * list.
     */
    var isRemovedCardDefault = false

    /**
     * Delegate registry shared by every ProfileAdapter this activity creates, so the card delegate
     * is added once and reused when showCards rebuilds the adapter.
     */
    private val adapterManager = AdapterDelegateManager<List<Item>>()

    /**
     * Assigned only in setPresenter; every presenter call below fails until that callback has run.
     */
    private lateinit var presenter: ProfileContract.IPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context: Context = this

        progressView = findViewById(R.id.progress_view_profile)
        progressBar = findViewById(R.id.progress_bar_profile)

        accDeletePopUp = findViewById(R.id.profile_delete_ok_popup)

        notificationPopUp = findViewById(R.id.profile_notification)
        // The notification pop-up gets its texts before its height is measured, since the measured
        // height depends on them.
        notificationPopUp.notificationTitle.text = getString(R.string.profile_delete_note_title)
        notificationPopUp.notificationMessage.text = getString(R.string.profile_delete_note_message)
        notificationHeight = notificationPopUp.setUpHeights()

        twoButtonPopUp = findViewById(R.id.profile_two_button_popup)


        nameTitle = findViewById(R.id.name_title)
        layoutFunctions.setViewHeight(nameTitle, 90)
        layoutFunctions.setMargins(context, nameTitle, 16, 64, 16, 0)

        exitProfileButton = findViewById(R.id.exit_profile_button)
        layoutFunctions.setViewWidth(context, exitProfileButton, 64)
        layoutFunctions.setViewHeight(exitProfileButton, 64)
        layoutFunctions.setPadding(context, exitProfileButton, 20, 20, 20, 20)
        exitProfileButton.setOnClickListener {
            finish()
        }

        registeredEmail = findViewById(R.id.registered_email)
        layoutFunctions.setViewHeight(registeredEmail, 32)
        layoutFunctions.setMargins(context, registeredEmail, 16, 0, 16, 0)

        addCardButton = findViewById(R.id.add_card_button)
        layoutFunctions.setViewWidth(context, addCardButton, 100)
        layoutFunctions.setViewHeight(addCardButton, 32)
        layoutFunctions.setMargins(context, addCardButton, 16, 32, 0, 32)
        addCardButton.setOnClickListener {
            // Open Add Card Page
            val intent = Intent(this, AddCardActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        profileBtnContainer = findViewById(R.id.profile_btn_container)
        layoutFunctions.setViewHeight(profileBtnContainer, 32)
        layoutFunctions.setMargins(context, profileBtnContainer, 16, 16, 16, 0)

        changeProfileButton = findViewById(R.id.change_profile_button)
        layoutFunctions.setViewWidth(context, changeProfileButton, 60)
        changeProfileButton.setOnClickListener {
            val intent = Intent(this, ChangeProfileActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        deleteProfileButton = findViewById(R.id.delete_profile_button)
        layoutFunctions.setViewWidth(context, deleteProfileButton, 120)
        deleteProfileButton.setOnClickListener {
            // The demo account only gets a toast and never reaches the delete dialog.
            if (GlobalVars.loggedInUser == "testuser@demo-app.example") {
                layoutFunctions.displayToast(
                    this,
                    getString(R.string.profile_delete_testuser_message)
                )
            } else {
                // Makes the overlay visible but fully transparent with no spinner, so
                // handlePopUpView can fade it in as a backdrop for the dialog.
                progressView.alpha = 0f
                progressView.visibility = View.VISIBLE
                progressBar.visibility = View.GONE

                handlePopUpView(true)
            }
        }

        cardTableTitle = findViewById(R.id.my_cards_title)
        layoutFunctions.setViewHeight(cardTableTitle, 69)
        layoutFunctions.setMargins(context, cardTableTitle, 16, 16, 16, 0)

        // An empty or null name keeps whatever text the layout already holds.
        if (!GlobalVars.userName.isNullOrEmpty()) {
            nameTitle.text = GlobalVars.userName
        }
        registeredEmail.text = GlobalVars.userEmail

        accDeletePopUp.popupTitle.text = getString(R.string.profile_delete_popup_title)
        accDeletePopUp.popUpMessage.text = getString(R.string.profile_delete_popup_message)
        accDeletePopUp.leftButton.text = getString(R.string.profile_delete_popup_decline)
        accDeletePopUp.rightButton.text = getString(R.string.profile_delete_popup_accept)

        // Texts must be set before this line, since the height is measured from them.
        popUpHeightDelDialog = accDeletePopUp.setUpHeights()

        accDeletePopUp.leftButton.setOnClickListener {
            handlePopUpView(false)
        }
        accDeletePopUp.rightButton.setOnClickListener {
            deleteBtnAction()
        }

        registrationDoneBtn = findViewById(R.id.registration_done_btn)
        layoutFunctions.setViewHeight(registrationDoneBtn, 87)

        // During onboarding or a later profile setup the only way forward is the done button;
        // otherwise the close button is shown.
        if (GlobalVars.addingProfileLater || GlobalVars.onboarding) {
            registrationDoneBtn.visibility = View.VISIBLE
            exitProfileButton.visibility = View.GONE
        } else {
            registrationDoneBtn.visibility = View.GONE
            exitProfileButton.visibility = View.VISIBLE
        }

        registrationDoneBtn.setOnClickListener {

            // addingProfileLater is checked first, so if both flags are set only it is cleared and
            // MainActivity is reached through CLEAR_TOP, not as a fresh task.
            if (GlobalVars.addingProfileLater) {
                GlobalVars.addingProfileLater = false
                // Open main page.
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } else if (GlobalVars.onboarding) {
                // Clearing the flag before leaving keeps the done button hidden the next time this
                // screen opens.
                GlobalVars.onboarding = false
                //start MainActivity
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }

        // The presenter instance is not kept here; the field is filled only through setPresenter.
        ProfilePresenter(this)
        setupRecyclerView()

    }

    /**
     * Confirm action of the delete-account dialog; it is also the retry target of the no-network
     * and failed-delete pop-ups, so it must work when called again.
     */
    private fun deleteBtnAction() {
        // A zero-length animation snaps the dialog back to its layout position at once, leaving
        // the dimmed overlay in place with a spinner on top.
        val animator = ObjectAnimator.ofFloat(accDeletePopUp, "translationY", 0f)
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 0
        animator.start()
        progressBar.visibility = View.VISIBLE
        // Offline, the request is never sent and the pop-up's right button calls this method
        // again.
        if(networkFunctions.checkConnectivity(this) ) {
            // Throws if loggedInUser is null at this point.
            presenter.onDeleteProfile(GlobalVars.loggedInUser!!)
        } else {
            twoButtonPopUp.popupTitle.text = getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_network_btn_left)

            popUpHeight = twoButtonPopUp.setUpHeights()
            twoButtonNotification(::deleteBtnAction, ::doNothing)
        }

    }

    /**
     * Fades progressView between alpha 0 and 0.7 while sliding accDeletePopUp to
     * -popUpHeightDelDialog (show) or back to 0 (hide), both over 250 ms.
     */
    private fun handlePopUpView(show: Boolean) {
        // Defaults are the hide case; show flips the fade to 0 → 0.7 and the target to the
        // measured height, for example -600 for a 600-pixel dialog.
        var opacity = ValueAnimator.ofFloat(0.7f, 0f)
        var y = 0f

        if (show) {
            y = -popUpHeightDelDialog.toFloat()
            opacity = ValueAnimator.ofFloat(0f, 0.7f)
        }


        opacity.addUpdateListener {
            val alpha = it.animatedValue as Float
            progressView.alpha = alpha
        }

        val translation = ObjectAnimator.ofFloat(accDeletePopUp, "translationY", y)

        val animator = AnimatorSet()
        animator.playTogether(opacity, translation)

        animator.interpolator = DecelerateInterpolator()
        animator.duration = 250
        animator.start()

        // Runs 300 ms later, after the 250 ms animation, and only when hiding. It puts the overlay
        // back to its loading look (alpha 0.7, spinner shown), because other callers only toggle
        // its visibility and would otherwise show a transparent overlay.
        Handler().postDelayed({
            if(!show) {
                progressView.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                progressView.alpha = 0.7f
            }
        }, 300)

    }

    /**
     * Adds the divider and the card delegate, then installs a layout manager and an empty
     * ProfileAdapter; showCards later supplies the items.
     */
    private fun setupRecyclerView() {

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Screen density (pixels per dp, for example 2.0 when 1 dp is 2 px), passed to the card
        // delegate.
        val dpi = metrics.density

        cardTable = findViewById(R.id.card_table_rv)

        val context = cardTable.context
        val dividerDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.style_vertical_rv_divider)
        dividerDecoration.setDrawable(dividerDrawable!!)
        cardTable.addItemDecoration(dividerDecoration)

        // onGlobalLayout is called directly on the new object, so its body runs immediately during
        // onCreate, not on a layout pass.
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                cardTable.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Runs once here, so adapterManager holds a single card delegate for all later
                // adapters.
                adapterManager.addDelegate(CardInfoRepoDelegate(this@ProfileActivity, dpi))

                cardTable.layoutManager = LinearLayoutManager(cardTable.context)
                cardTable.adapter = ProfileAdapter(adapterManager)
                cardTable.setHasFixedSize(true)
            }
        }.onGlobalLayout()

    }

    /**
     * Shows the overlay and asks the presenter to make the tapped card the default; the result
     * arrives in onDefaultCardSet.
     */
    override fun onCardDefaultClick(clickedIndex: Int) {
        progressView.visibility = View.VISIBLE
        newDefaultCard = GlobalVars.myCards[clickedIndex]
        setDefCard()
    }

    /**
     * A no-argument form of the request so it can be passed as a retry action; it reuses
     * newDefaultCard, so a retry targets the same card.
     */
    private fun setDefCard() {
        presenter.setDefaultCard(newDefaultCard.pmId)
    }

    /**
     * Records whether the tapped card was the default and keeps a copy in removedCard before
     * removing it, since the later steps need both once the card is gone from the list.
     */
    override fun onCardDeleteClick(clickedIndex: Int) {
        isRemovedCardDefault = GlobalVars.myCards[clickedIndex].isDefault == "yes"

        removedCard = GlobalVars.myCards[clickedIndex]
        newDefaultCardIndex = -1

        // The card leaves the local list before any network step, so later default selection only
        // sees the remaining cards.
        GlobalVars.myCards.removeAt(clickedIndex)

        progressView.visibility = View.VISIBLE

        detachPaymentMethodStp()
    }

    /**
     * Second deletion step. After the database removal succeeds, it chooses a new default only
     * when the removed card was the default; every branch ends in a card reload, either directly
     * or through onDefaultCardSet.
     */
    fun detachPaymentMethodFromDb() {
        // The use case is called from GlobalScope, and the result is handled in
        // withContext(provider.main) because the branches touch views.
        GlobalScope.launch {
            val resultDetachDb = detachPMFromDb(removedCard.pmId)

            withContext(provider.main){

                when (resultDetachDb) {
                    is Result.Success-> {
                        when {
                            // A non-default removal needs no new default and goes straight to
                            // reloading the cards.
                            isRemovedCardDefault -> {
                                when {
                                    GlobalVars.myCards.size == 0 -> {
                                        initiateProfileView()
                                    }
                                    // With one card left, that card becomes the default without a
                                    // type search.
                                    GlobalVars.myCards.size == 1 -> {
                                        //set it as default and proceed to main profile view
                                        newDefaultCard = GlobalVars.myCards[0]
                                        presenter.setDefaultCard(newDefaultCard.pmId)
                                    }
                                    else -> {
                                        //look for a card of the same type as the removed one
                                        for(i in 0 until GlobalVars.myCards.size){
                                            // The loop does not stop at the first match, so the
                                            // last card of the same type wins: with remaining
                                            // types ["x", "y", "x"] and a removed "x", the index
                                            // ends at 2, not 0.
                                            if(GlobalVars.myCards[i].type == removedCard.type){
                                                newDefaultCardIndex = i
                                            }
                                        }

                                        when {
                                            newDefaultCardIndex == -1 -> {
                                                //no match, fall back to the first card
                                                newDefaultCard = GlobalVars.myCards[0]
                                                presenter.setDefaultCard(newDefaultCard.pmId)
                                            }
                                            else -> {
                                                //card of the same type
                                                newDefaultCard = GlobalVars.myCards[newDefaultCardIndex]
                                                presenter.setDefaultCard(newDefaultCard.pmId)
                                            }
                                        }
                                    }
                                }
                            }
                            else -> {
                                initiateProfileView()
                            }
                        }
                    }
                    is Result.Error -> {
                        // The retry calls this method again with the same removedCard, so the
                        // first step is not repeated.
                        println("detachPMFromDb failed: ${resultDetachDb.ex}")
                        twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
                        twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
                        twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
                        twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
                        popUpHeight = twoButtonPopUp.setUpHeights()
                        twoButtonNotification(::detachPaymentMethodFromDb, ::doNothing)
                    }
                }
            }
        }
    }

    /**
     * First deletion step: detaches removedCard's payment method, then starts the database step on
     * success or offers a retry of this step on error.
     */
    fun detachPaymentMethodStp() {
        GlobalScope.launch {
            // removedCard must have been set by onCardDeleteClick; being lateinit, it throws if
            // read earlier.
            val resultDetachStp = detachPM(removedCard.pmId)

            withContext(provider.main){

                when (resultDetachStp) {
                    is Result.Success-> {
                        //after detaching the payment method, delete the card in db
                        detachPaymentMethodFromDb()
                    }
                    is Result.Error  -> {
                        println("detachPM failed: ${resultDetachStp.ex}")
                        twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
                        twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
                        twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
                        twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
                        popUpHeight = twoButtonPopUp.setUpHeights()
                        twoButtonNotification(::detachPaymentMethodStp, ::doNothing)
                    }
                    else -> { println("detachPM: should not end up here") }
                }
            }
        }
    }

    /**
     * On success, rewrites isDefault on every cached card so exactly the entries equal to
     * newDefaultCard read "yes", then reloads the list.
     */
    override fun onDefaultCardSet(success: Boolean) {
        if (success) {
            for (i in GlobalVars.myCards.indices) {
                // Matching is by ==, so the match depends on CustomCardModel's equality.
                if (GlobalVars.myCards[i] == newDefaultCard) {
                    GlobalVars.myCards[i].isDefault = "yes"
                } else {
                    GlobalVars.myCards[i].isDefault = "no"
                }
            }
            initiateProfileView()
        } else {
            twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)

            popUpHeight = twoButtonPopUp.setUpHeights()

            // Retrying calls setDefCard, which resends the stored newDefaultCard.
            twoButtonNotification(::setDefCard, ::doNothing)
        }
    }

    /**
     * On success, resets every cached user collection and identity field to empty, clears stored
     * preferences, then opens RegisterEmailActivity.
     */
    override fun onProfileDeleted(success: Boolean) {
        if (success) {
            GlobalVars.myBadges = BadgeCountModel(0, 0, 0, 0)
            GlobalVars.skipPlaces = ArrayList()
            GlobalVars.myCards = ArrayList()
            GlobalVars.myOrders = ArrayList()
            GlobalVars.myPendingOrders = ArrayList()
            GlobalVars.myReadyOrders = ArrayList()
            GlobalVars.myCompletedOrders = ArrayList()
            GlobalVars.myCancelledOrders = ArrayList()
            GlobalVars.myMenu = MenuModelStation(
                ArrayList(),
                ArrayList(),
                ArrayList(),
                ArrayList()
            )
            GlobalVars.loggedInUser = ""
            GlobalVars.userEmail = ""
            GlobalVars.userName = ""

            SharedPreference(this).clearSharedPreference()

            progressView.visibility = View.GONE

            //start RegisterEmailActivity
            val intent = Intent(this, RegisterEmailActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, so Back
            // cannot return to the deleted profile.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)

        } else {
            twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)

            popUpHeight = twoButtonPopUp.setUpHeights()

            twoButtonNotification(::deleteBtnAction, ::doNothing)

        }
    }

    /**
     * The only place presenter is assigned.
     */
    override fun setPresenter(presenter: ProfileContract.IPresenter) {
        this.presenter = presenter
    }

    /**
     * Rebuilds the adapter and layout manager before loading items, so each reload starts from a
     * new adapter while reusing adapterManager's delegates.
     */
    override fun showCards(items: List<Item>) {
        // Detaching both first drops the old adapter's views before the new adapter is attached.
        cardTable.adapter = null
        cardTable.layoutManager = null

        cardTable.adapter = ProfileAdapter(adapterManager)
        cardTable.layoutManager = LinearLayoutManager(this)

        (cardTable.adapter as ProfileAdapter).updateItems(items)

        // Ending here is what hides the overlay after a successful load, including loads started
        // by the deletion and default-card flows.
        progressView.visibility = View.GONE
    }

    /**
     * Load failure: the pop-up's retry reloads the cards through initiateProfileView.
     */
    override fun fetchCardsFailed() {

        twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
        twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
        twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
        twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)

        popUpHeight = twoButtonPopUp.setUpHeights()

        twoButtonNotification(::initiateProfileView, ::doNothing)


    }

    /**
     * Single entry point for loading cards; the presenter answers with showCards or
     * fetchCardsFailed.
     */
    fun initiateProfileView() {
        presenter.onProfileInitiated(this)
    }

    /**
     * Loads cards each time the activity starts, or offers a retry pop-up when offline.
     */
    override fun onStart() {
        super.onStart()
        if(networkFunctions.checkConnectivity(this)) {
            progressView.visibility = View.VISIBLE
            initiateProfileView()
        } else {
            twoButtonPopUp.popupTitle.text = getString(R.string.no_network_title)
            twoButtonPopUp.popUpMessage.text = getString(R.string.no_network_message)
            twoButtonPopUp.rightButton.text = getString(R.string.no_network_btn)
            twoButtonPopUp.leftButton.text = getString(R.string.no_network_btn_left)

            popUpHeight = twoButtonPopUp.setUpHeights()

            twoButtonNotification(::initiateProfileView, ::doNothing)
        }
    }

    /**
     * refreshProfile is cleared before reloading, so one request triggers one reload here.
     */
    override fun onResume() {
        super.onResume()

        if (GlobalVars.refreshProfile) {
            GlobalVars.refreshProfile = false

            progressView.visibility = View.VISIBLE

            initiateProfileView()

        }

        // Name and email are re-read because the globals may have changed while another screen was
        // in front.
        if (!GlobalVars.userName.isNullOrEmpty()) {
            nameTitle.text = GlobalVars.userName
        }
        registeredEmail.text = GlobalVars.userEmail

    }

    /**
     * Hides the spinner and slides twoButtonPopUp up by popUpHeight, so popUpHeight must already
     * be measured for the current texts.
     */
    fun twoButtonNotification(onRightClick: () -> Unit, onLeftClick: () -> Unit) {
        progressBar.visibility = View.GONE

        // The listener clears itself on its first tap, so repeated taps cannot queue several
        // retries. It then slides the pop-up back over 250 ms, shows the spinner at 250 ms and
        // runs the retry at 1000 ms.
        twoButtonPopUp.rightButton.setOnClickListener {
            //slide the pop-up back, show progress and run the retry action
            twoButtonPopUp.rightButton.setOnClickListener(null)
            val noNetworkPopUpAnim = ObjectAnimator.ofFloat(twoButtonPopUp, "translationY", 0f)
            noNetworkPopUpAnim.interpolator = DecelerateInterpolator()
            noNetworkPopUpAnim.duration = 250
            noNetworkPopUpAnim.start()
            Handler().postDelayed({
                progressBar.visibility = View.VISIBLE
            }, 250)

            Handler().postDelayed({
                onRightClick()
            }, 1000)
        }
        // Every caller in this class passes doNothing, so dismissing hides the overlay.
        twoButtonPopUp.leftButton.setOnClickListener(TwoButtonPopUpDismissListener(this, onLeftClick))

        // A negative translationY moves the pop-up up by its own measured height; 0 returns it to
        // its layout position.
        val animator = ObjectAnimator.ofFloat(twoButtonPopUp, "translationY", -popUpHeight.toFloat())
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 250
        animator.start()
    }
    /**
     * Left-button action of every pop-up here; the overlay is hidden, and its alpha and spinner
     * state are left as they are.
     */
    fun doNothing() {
        progressView.visibility = View.GONE
    }
}
