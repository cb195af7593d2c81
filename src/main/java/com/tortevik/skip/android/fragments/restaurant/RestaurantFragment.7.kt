package com.tortevik.skip.android.fragments.restaurant

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.StationsInfoModel
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.ServeRepoItem
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate

class RestaurantFragment : Fragment(), RestaurantContract.IView, RestMenuAdapter.ITypeClickListener,
    RestMenuSubTypeAdapter.ISubtypeClickListener, RestMenuItemAdapter.IItemClickListener, OrderSummaryAdapter.IClickListener,
    ChangeCardAdapter.IChangeCardListener, SkipAPI.IMyOrdersListener,
    ServeRepoDelegate.IClickListener, StationsRepoDelegate.IClickListener, PreOrderAdapter.IPreOrderClickListener,
    SkipAPI.IGetStationsListener, OrderOptionsItemAdapter.IOptionsCheckBoxListener, RemoveItemAdapter.IRemoveItemListener,
    ItemCommentTableAdapter.IAddCommentListener, TableNumberView.ITableNumberClickListener {

    // State
    private val layoutFunctions = LayoutFunctions()                                                           // Used for accessing functions in the LayoutFunctions class
    private lateinit var stationBlurCover: RelativeLayout                                                     // A transparent view placed over the menu when the station selection recyclerView is expanded
    private lateinit var stationText: TextView                                                                // The text that shows which station the user is viewing
    private lateinit var stationArrow: ImageView                                                              // The arrow that points up or down depending on if the station selection recyclerView is expanded
    private lateinit var stationContainer: RelativeLayout                                                     // The container of the station button
    private lateinit var stationBtn: RelativeLayout                                                           // This is the button used to select the station the user wants to view
    private lateinit var stationTable: RecyclerView                                                           // The recyclerView that shows all the available stations
    private lateinit var stationStatus: TextView                                                              // A text that shows if the selected station is offline
    private var stationExpanded = true                                                                        // A boolean that tells if the station selection recyclerview is expanded or not
    private var initStations = false                                                                          // A boolean that is true while the menu item types still have to be loaded after a table number is chosen

    // Preorder
    private lateinit var preOrderArrow: ImageView                                                             // The arrow on the preOrderBtn
    private lateinit var preOrderContainer: RelativeLayout                                                    // The container of the preOrderBtn

    // Serve
    private lateinit var serveBlurCover: RelativeLayout                                                       // A transparent view that stops the user from being able to click views that are behind this view
    private lateinit var serveText: TextView                                                                  // This text displays how the order is served, e.g. the selected table number
    private lateinit var serveArrow: ImageView                                                                // The arrow that points up or down depending on if the serveTable recyclerView is expanded or not
    private lateinit var serveContainer: RelativeLayout                                                       // The container of the serveBtn
    private lateinit var serveTable: RecyclerView                                                             // The recyclerView that shows the serve options
    private var serveExpanded = true
    /**
     * Stays -1 until tableNumberBtnClicked stores the chosen number.
     */
    private var selectedTableNumber = -1

    // Buttons
    private lateinit var expandButtonsBtn: View                                                               // When the buttons get shrunk down, this button appears so the user can bring the buttons back to their normal height
    private var buttonsExpanded = true                                                                        // A boolean representing if the preOrderBtn, serveBtn and stationBtn are expanded

    private var restaurantStations: List<StationsInfoModel> = emptyList()
    /**
     * This placeholder has online 0, so until a station is picked it is treated as offline here
     * and in shrinkButtons.
     */
    private var selectedStation = StationsInfoModel("", 0, 0, 0, 0, 0)                // The station the user is viewing

    // Total order values
    internal var totalOrderPrice = 0                                                                    // The total price of the order with VAT
    internal var totalOrderPriceExVat = 0                                                               // The total price of the order without VAT
    private var totalOrderQuant = 0                                                                       // The total number of products on the order

    // Table number
    internal lateinit var orderSummaryBlurCover: RelativeLayout                                               // A cover shown above the orderSummaryRv while the tableNumberView is open
    private lateinit var tableNumberView: TableNumberView                                                     // This view allows the user to enter a table number
    private var tableNumberViewHeight = 0

    // ========== STATION SELECTION ==========
    override fun onStationClick(clickedIndex: Int) {
        // Called when the user clicks on one of the available stations, this function hides the stationTable RecyclerView,
        // changes the stationArrow to be pointed downwards, and if a different station was selected, changes the selectedStation instance variable
        // to match that of what the user selected, empties the order, resets the quantities and expanded states of the menu and selects the menu
        // for the station the user just selected. Finally it either shrinks the buttons or changes the stationStatus based on if the selected station is online or offline

        stationBlurCover.visibility = View.GONE
        stationTable.visibility = View.GONE
        stationArrow.animate().rotation(0f).setDuration(150L).start()                                     // Rotate the carrot so it is pointed downwards
        stationExpanded = false                                                                           // Set this to false because the user just collapsed the station recycleview
        // The new station is compared with the text currently shown, not with selectedStation.
        // Picking the station already shown keeps the order, quantities and expanded states as
        // they are.
        if (restaurantStations[clickedIndex].stationName != stationText.text) {
            selectedStation = restaurantStations[clickedIndex]
            // New empty lists are assigned rather than the old ones cleared, so anything still
            // holding the old lists keeps their contents.
            GlobalVars.newOrder = arrayListOf()
            GlobalVars.newOrderDense = arrayListOf()
            GlobalVars.myMenuOptions = arrayListOf()
            totalOrderPrice = 0
            totalOrderPriceExVat = 0
            totalOrderQuant = 0

            for (currSubtype in GlobalVars.myMenu.subtypes) {
                for (x in currSubtype.subtypeExpanded.indices) {
                    currSubtype.subtypeExpanded[x] = false                                                // Resets all subtype items to collapsed so expanded items don't remain expanded when switching station
                }

                for (currProduct in currSubtype.items) {                                                  // Loop through each product in subtype to change json model quantity field back to 0 if user has selected some of these items
                    // The loop runs over name's indices but writes to quantity, so quantity must
                    // have at least as many entries as name.
                    for (x in currProduct.name.indices) {
                        currProduct.quantity[x] = 0
                    }
                }
            }

            // Types are collapsed too, so the new station's menu opens fully collapsed.
            for (i in GlobalVars.myMenu.typeExpanded.indices) {
                GlobalVars.myMenu.typeExpanded[i] = false
            }
            // The menu is reloaded only when the station actually changed.
            selectMenu()
        }

        // Returning here skips the online status block below. When the buttons shrink,
        // stationStatus is hidden and shrinkButtons appends the offline label to stationText
        // instead.
        if (preOrderContainer.visibility == View.VISIBLE && serveContainer.visibility == View.VISIBLE) {          // If the preOrder and serve buttons are shown, then shrink the buttons after a station is selected
            shrinkButtons()
            return
        }

        // Show if the station the user selects is online or not
        if (selectedStation.online != 1) {
            stationStatus.visibility = View.VISIBLE
            stationStatus.text = resources.getString(R.string.station_offline_label)
            // This 80 and the 60 below must match the start heights in shrinkButtons
            // (stationOfflineHeight and expandedHeight), or the shrink animation starts from a
            // height the button does not have.
            layoutFunctions.setViewHeight(stationBtn, 80)
        } else {
            stationStatus.visibility = View.GONE
            layoutFunctions.setViewHeight(stationBtn, 60)

        }
    }

    private fun shrinkButtons() {
        // Shrink the preOrderBtn, the serveBtn and the stationBtn, hide their arrows and the stationStatus,
        // and show the expandButtonsBtn so the user can bring the buttons back to their normal height.
        buttonsExpanded = false
        // The station button shrinks to 40 while the other two shrink to 30.
        val shortHeight = layoutFunctions.getRelativeHeight(30)
        val stationShort = layoutFunctions.getRelativeHeight(40)
        val expandedHeight = layoutFunctions.getRelativeHeight(60)
        val stationOfflineHeight = layoutFunctions.getRelativeHeight(80)
        expandButtonsBtn.visibility = View.VISIBLE
        preOrderArrow.visibility = View.GONE
        serveArrow.visibility = View.GONE
        stationArrow.visibility = View.GONE
        stationStatus.visibility = View.GONE
        val preOrderAnimation = ValueAnimator.ofInt(expandedHeight, shortHeight)
        preOrderAnimation.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            preOrderBtn.layoutParams.height = value
            // Reassigning layoutParams makes the view lay itself out again. Changing height on the
            // existing params alone would not resize the button during the animation.
            preOrderBtn.layoutParams = preOrderBtn.layoutParams
        }
        val serveAnimation = ValueAnimator.ofInt(expandedHeight, shortHeight)
        serveAnimation.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            serveBtn.layoutParams.height = value
            serveBtn.layoutParams = serveBtn.layoutParams
        }
        // The start height follows selectedStation.online, because onStationClick left the button
        // at 80 for an offline station and 60 for an online one. Any value other than 1 counts as
        // offline.
        val stationsAnimation = when (selectedStation.online) {
            1 -> ValueAnimator.ofInt(expandedHeight, stationShort)
            else -> ValueAnimator.ofInt(stationOfflineHeight, stationShort)
        }
        stationsAnimation.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            stationBtn.layoutParams.height = value
            stationBtn.layoutParams = stationBtn.layoutParams
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(preOrderAnimation, serveAnimation, stationsAnimation)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250
        animatorSet.start()

        // Update the stationText to match the name of the station the user is viewing
        if (selectedStation.online == 1) {
            stationText.text = selectedStation.stationName
        } else {
            // The station shown is offline, so the offline label is appended to its name. With
            // stationStatus hidden, this is the only offline hint left.
            stationText.text = selectedStation.stationName + " (" + this.getString(R.string.station_offline_label) + ")"
        }
    }

    private fun shrinkButtonsIfNeeded() {
        // Only shrink the buttons if the preOrder, serve and station containers are all shown
        // and the buttons are still expanded.
        if (preOrderContainer.visibility == View.VISIBLE && serveContainer.visibility == View.VISIBLE && stationContainer.visibility == View.VISIBLE && buttonsExpanded) {
            shrinkButtons()
        }
    }

    // ========== OPEN AND CLOSE TABLE NUMBER VIEW ==========

    private fun openTableNumberView() {
        // The tableNumberView slides up from below, the orderSummaryBlurCover moves up with it and fades in.
        orderSummaryBlurCover.isClickable = true
        orderSummaryBlurCover.isFocusable = true
        // The view is hidden at translationY equal to tableNumberViewHeight and shown at 0. The
        // cover moves up by the same height so it stays just above the view.
        val slideUp = ObjectAnimator.ofFloat(tableNumberView, "translationY", 0f)
        val blurCoverBackup = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", -tableNumberViewHeight.toFloat())
        // The cover fades to 0.7 rather than fully opaque. closeTableNumberView fades back from
        // 0.7, so both assume the open animation reached its end.
        val blurFade = ValueAnimator.ofFloat(0f, 0.7f)
        blurFade.addUpdateListener {
            val alpha = it.animatedValue as Float
            orderSummaryBlurCover.alpha = alpha
        }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(slideUp, blurCoverBackup, blurFade)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250
        animatorSet.start()

        // When the user presses the orderSummaryBlurCover, the tableNumberView gets closed
        orderSummaryBlurCover.setOnClickListener { closeTableNumberView() }
    }

    private fun closeTableNumberView() {
        // Slides the tableNumberView back down and fades out the orderSummaryBlurCover.
        // This method is run from the close button, after a table number is chosen, or when the user presses on the orderSummaryBlurCover

        // First shrink up the keyboard if need be
        val context = requireContext()
        // The keyboard is hidden before the view slides away. currentFocus may be null when
        // nothing has focus.
        layoutFunctions.hideKeyboard(context, activity?.currentFocus)
        tableNumberView.tableNumberEditText.clearFocus()

        val slideDown = ObjectAnimator.ofFloat(tableNumberView, "translationY", tableNumberViewHeight.toFloat())
        val blurCoverBackup = ObjectAnimator.ofFloat(orderSummaryBlurCover, "translationY", 0f)
        val blurFade = ValueAnimator.ofFloat(0.7f, 0f)
        blurFade.addUpdateListener {
            val alpha = it.animatedValue as Float
            orderSummaryBlurCover.alpha = alpha
        }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(slideDown, blurFade, blurCoverBackup)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.start()

        // The serve cover comes back only if the serve list is still expanded.
        // tableNumberBtnClicked sets serveExpanded to false before calling here, so choosing a
        // number leaves it hidden.
        if (serveExpanded) {
            serveBlurCover.visibility = View.VISIBLE
        }
        // The entered text is cleared so the next opening starts empty.
        tableNumberView.tableNumberEditText.text.clear()

        // setOnClickListener in openTableNumberView also makes the view clickable, so clickable
        // must be turned off here after the listener was set. Otherwise the hidden cover would
        // keep catching taps.
        orderSummaryBlurCover.isClickable = false
        orderSummaryBlurCover.isFocusable = false
    }

    // ========== TABLE NUMBER VIEW ==========
    override fun tableNumberCloseBtnClicked() {
        closeTableNumberView()
    }

    override fun tableNumberBtnClicked(tableNumber: Int) {
        selectedTableNumber = tableNumber
        val serveList = mutableListOf<Any>()
        // Once a number is chosen, the serve list offers self serve and editing the number.
        serveList.add(ServeRepoItem(ServeRepoItem.ViewModel(this.getString(R.string.serve_self_selected))))
        serveList.add(ServeRepoItem(ServeRepoItem.ViewModel(this.getString(R.string.serve_table_edit_number))))
        (serveTable.adapter as GeneralAdapter).updateItems(serveList)
        serveText.text = this.getString(R.string.serve_table_number, selectedTableNumber)
        serveTable.visibility = View.GONE
        serveArrow.animate().rotation(0f).setDuration(150).start()                                            // Rotate the carrot so it is pointed downwards
        // This must be set before closeTableNumberView runs, which reads it to decide whether to
        // show serveBlurCover again.
        serveExpanded = false
        closeTableNumberView()
        if (initStations) {
            // The flag is cleared first so the item types load only for the first table number
            // chosen. Later choices just reselect the menu.
            initStations = false
            getMenuItemTypes()
        } else {
            selectMenu()
        }
    }

    // ========== RYC COLLAPSE METHODS ==========
    override fun onTypeClick(itemMinY: Int, itemHeight: Int) {
        shrinkButtonsIfNeeded()                                                                                   // Try to shrink the buttons if all the button containers are shown and the buttons are still expanded
        scrollRvIfNeeded(itemMinY, itemHeight)
    }

    override fun onSubtypeClick(itemMinY: Int, itemHeight: Int) {
        shrinkButtonsIfNeeded()                                                                                   // Try to shrink the buttons if all the button containers are shown and the buttons are still expanded
        scrollRvIfNeeded(itemMinY, itemHeight)
    }

}
