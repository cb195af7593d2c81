package com.tortevik.skip.android.fragments.restaurant

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.pop_up_views.TwoButtonPopUp
import com.tortevik.skip.android.recyclerview.item.ServeRepoDelegate
import com.tortevik.skip.android.recyclerview.item.StationsRepoDelegate
import com.stripe.android.Stripe

/**
 * Implements the adapter and API listener interfaces itself, so their callbacks all arrive in this
 * fragment.
 */
class RestaurantFragment : Fragment(), RestaurantContract.IView, RestMenuAdapter.ITypeClickListener,
    RestMenuSubTypeAdapter.ISubtypeClickListener, RestMenuItemAdapter.IItemClickListener,
    OrderSummaryAdapter.IClickListener, ChangeCardAdapter.IChangeCardListener, SkipAPI.IMyOrdersListener,
    ServeRepoDelegate.IClickListener, StationsRepoDelegate.IClickListener, PreOrderAdapter.IPreOrderClickListener,
    SkipAPI.IGetStationsListener, OrderOptionsItemAdapter.IOptionsCheckBoxListener, RemoveItemAdapter.IRemoveItemListener,
    ItemCommentTableAdapter.IAddCommentListener, TableNumberView.ITableNumberClickListener
{

    // Assigned only in onCreateView; because it is lateinit, reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var restView: View
    private var stationStatus: TextView? = null

    internal var twoButtonPopUp: TwoButtonPopUp? = null

    private var totalOrderQuant = 0
    internal var totalOrderPrice = 0
    internal var totalOrderPriceExVat = 0

    internal var stpAPIClient: Stripe? = null

    private var topView: View? = null

    private var stationText: TextView? = null
    private var stationArrow: ImageView? = null
    private var stationBlurCover: RelativeLayout? = null
    private var stationBtn: RelativeLayout? = null
    private var stationTable: RecyclerView? = null

    var notificationIsUp = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here too would give the view a second parent.
        restView = inflater.inflate(R.layout.fragment_restaurants, container, false)
        GlobalVars.setCurrentFragTag("RESTAURANT_FRAG_TAG")
        // Runs after restView is assigned, so setup can reach the inflated layout.
        setupViews()
        return restView
    }
}
