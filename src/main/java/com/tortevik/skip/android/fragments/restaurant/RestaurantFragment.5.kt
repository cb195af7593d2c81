package com.tortevik.skip.android.fragments.restaurant

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.LayoutFunctions
import com.tortevik.skip.android.model.StationsInfoModel
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoItem
import com.tortevik.skip.data.CoroutinesDispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RestaurantFragment : Fragment(), RestaurantContract.IView, RestMenuAdapter.ITypeClickListener, RestMenuSubTypeAdapter.ISubtypeClickListener,
    RestMenuItemAdapter.IItemClickListener, OrderSummaryAdapter.IClickListener, ChangeCardAdapter.IChangeCardListener, SkipAPI.IMyOrdersListener,
    ServeRepoDelegate.IClickListener, StationsRepoDelegate.IClickListener, PreOrderAdapter.IPreOrderClickListener, SkipAPI.IGetStationsListener,
    OrderOptionsItemAdapter.IOptionsCheckBoxListener, RemoveItemAdapter.IRemoveItemListener, ItemCommentTableAdapter.IAddCommentListener, TableNumberView.ITableNumberClickListener {

    private lateinit var presenter: RestaurantContract.IPresenter

    private lateinit var restView: View

    lateinit var progressView:RelativeLayout
    lateinit var twoButtonPopUp: TwoButtonPopUp

    private val layoutFunctions = LayoutFunctions()

    val provider: CoroutinesDispatcherProvider = Injection.provideCoroutinesDispatcherProvider()
    val scope = CoroutineScope(provider.main + job)

    private var stationExpanded = true

    private var selectedStation = StationsInfoModel("", 0,0,0,0,0)
    private var restaurantStations: List<StationsInfoModel> = emptyList()

    private lateinit var stationBtn : RelativeLayout
    private lateinit var stationBlurCover : RelativeLayout
    private lateinit var stationTable : RecyclerView
    private lateinit var stationContainer : RelativeLayout
    private lateinit var stationArrow : ImageView
    private lateinit var stationStatus : TextView

    private var initStations = false
    private var isTableService = false
    private var isTakeaway = false
    private var isPreOrder = false

    private fun setupStationContainer() {
        // With two or more stations the picker is shown. With exactly one it is hidden and that
        // station is used directly. An empty list reaches restaurantStations[0] in the else branch
        // and throws.
        if (restaurantStations.size > 1) {
            stationContainer.visibility = View.VISIBLE
            val isStationOnline = restaurantStations.map { it.online }
            // An online value of 1 marks a station as online. The first online station becomes the
            // default choice. If none is online, the first station is used and the offline label
            // is shown.
            if (isStationOnline.any { it == 1 }) {
                val onlineIndex = isStationOnline.indexOfFirst { it == 1 }
                selectedStation = restaurantStations[onlineIndex]
                stationStatus.visibility = View.GONE
                // The button is 60 tall without the status line and 80 with it.
                layoutFunctions.setViewHeight(stationBtn, 60)
            } else {
                selectedStation = restaurantStations[0]
                stationStatus.visibility = View.VISIBLE
                stationStatus.text = restView.resources.getString(R.string.station_offline_label)
                layoutFunctions.setViewHeight(stationBtn, 80)
            }

            val items = mutableListOf<Any>()
            for (i in restaurantStations.indices) {
                items.add(StationsRepoItem(StationsRepoItem.ViewModel(restaurantStations[i])))
            }
            (stationTable.adapter as GeneralAdapter).updateItems(items)

            if (stationExpanded) {
                stationArrow.rotation = 90f
                stationTable.visibility = View.VISIBLE
                stationBlurCover.visibility = View.VISIBLE
            } else {
                stationArrow.rotation = 0f
                stationTable.visibility = View.GONE
                stationBlurCover.visibility = View.GONE
            }

            stationBtn.setOnClickListener(null)
            stationBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (stationExpanded) {
                        stationTable.visibility = View.GONE
                        stationArrow.animate().rotation(0F).setDuration(150).start()
                        // While the label still shows the selection prompt, the cover stays
                        // visible after collapsing. Once a station is chosen, collapsing removes
                        // it.
                        if (stationText.text == getString(R.string.station_selection_text)) {
                            stationBlurCover.visibility = View.VISIBLE
                        } else {
                            stationBlurCover.visibility = View.GONE
                        }
                    } else {
                        stationTable.visibility = View.VISIBLE
                        stationArrow.animate().rotation(90F).setDuration(150).start()
                        stationBlurCover.visibility = View.VISIBLE
                    }

                    // The flag is flipped after the views are updated, so the branch above reads
                    // the state from before the click.
                    stationExpanded = !stationExpanded
                }
            })
        } else {
            /* If there is only one station available, then hide the selection box and continue to order */
            selectedStation = restaurantStations[0]
            stationContainer.visibility = View.GONE
        }
        // On the first run, the types and then the menu are fetched from the backend. Later calls
        // only switch GlobalVars.myMenu to the selected station's menu, which is already loaded.
        if (initStations) {
            initStations = false
            getMenuItemTypes()
        } else {
            selectMenu()
        }
    }

    private fun getMenuItemTypes() {
        progressView.visibility = View.VISIBLE

        // The result comes back through onTypesFetched or getTypesFailed, and onTypesFetched then
        // fetches the menu.
        scope.launch(provider.main) {
            presenter.getTypes()
        }
    }

    override fun onTypesFetched() {
        getMenu()
    }

    override fun getTypesFailed() {
        twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
        twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
        twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
        twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
        // One action retries the types fetch, and the other closes the popup without retrying.
        twoButtonNotification(
            { getMenuItemTypes() },
            { doNothing() }
        )
    }

    private fun getMenu() {
        presenter.getRestaurantMenu(GlobalVars.selectedRestaurant)
    }

    override fun setPresenter(presenter: RestaurantContract.IPresenter) {
        this.presenter = presenter
    }

    override fun getMenuFailed() {
        twoButtonPopUp.popupTitle.text = getString(R.string.no_backend_response_title)
        twoButtonPopUp.popUpMessage.text = getString(R.string.no_backend_response_message)
        twoButtonPopUp.rightButton.text = getString(R.string.no_backend_response_btn)
        twoButtonPopUp.leftButton.text = getString(R.string.no_backend_response_btn_left)
        twoButtonNotification(
            { getMenu() },
            { doNothing() }
        )
    }

    override fun showMenu() {
        selectMenu()

        // The cover is only for dine-in orders. It is shown when several stations exist and the
        // restaurant has no table service.
        if (!isPreOrder && !isTakeaway) {
            if (restaurantStations.size > 1 && !isTableService) {
                stationBlurCover.visibility = View.VISIBLE
            } else {
                stationBlurCover.visibility = View.GONE
            }
        }

        progressView.visibility = View.GONE
    }

    private fun selectMenu() {
        // Takeaway takes priority over pre-order. Station menus apply only when neither is set.
        if (isTakeaway) {
            GlobalVars.myMenu = GlobalVars.myTakeAwayMenu
        } else if (!isPreOrder) {
            // Requires GlobalVars.myMenus to hold an entry whose station equals the selected
            // station's name. Otherwise indexOfFirst returns -1 and the lookup below throws.
            val selectedPosition =
                GlobalVars.myMenus.indexOfFirst { it.station == selectedStation.stationName }
            GlobalVars.myMenu = GlobalVars.myMenus[selectedPosition].menu
        } else {
            GlobalVars.myMenu = GlobalVars.myPreOrderMenu
        }
        updateVisibleOrderData()
    }
}
