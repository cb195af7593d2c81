/*
 * Shows the places in GlobalVars.skipPlaces as markers on a Google map, with a scrolling check-in
 * list laid over the map, and tracks the user's location so the list stays sorted by distance.
 * setupView wires the MapView, the location callback, the presenter, the list and the two map
 * buttons, then checks location settings. The map arrives later in onMapReady, which checks the
 * location permission and then calls showPlaces. Index 0 of skipPlaces is a dummy row, so marker,
 * distance and sizing loops all skip it. The parallel lists built in showPlaces share indices with
 * skipPlaces as it stood then, and marker clicks look them up by position.
 */
package com.tortevik.skip.android.fragments.maps

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortevik.skip.android.R
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.api.SkipAPI
import com.tortevik.skip.android.globals.GlobalVars
import com.tortevik.skip.android.globals.SharedPreference
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.maps.android.SphericalUtil
import kotlin.jvm.internal.Ref

/**
 * The map sends marker and map taps here, and the list adapter sends row taps through onItemClick;
 * MapsPresenter reaches the fragment through MapsContract.IView.
 */
class MapsFragment : Fragment(),
    OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
    MapsContract.IView,
    CheckInRestaurantAdapter.IClickListener {

    //Fragment takes ownership of activity listener. It dies with the fragment,
    //Needs to be reassigned on attach
    interface IMapsFragmentListener{
        /**
         * Called by checkInToRestaurant after the selected restaurant, colour palette and currency
         * have been written to GlobalVars.
         */
        fun onRestaurantCheckIn()
        /**
         * Called when skipPlaces holds only the dummy row (size 1), either after the first
         * location fix or when the permission prompt is no longer shown.
         */
        fun onNoRestaurantsRegistered()
    }
    /**
     * Assigned in onAttach, which throws if the hosting context does not implement the interface,
     * so later calls can assume it is set.
     */
    private lateinit var listener: IMapsFragmentListener

    //Other members
    companion object {
        /**
         * Matched against the request code in onRequestPermissionsResult.
         */
        internal const val LOCATION_PERMISSION_REQUEST_CODE = 1
        internal const val OVERSCROLL_TRANSLATION_MAGNITUDE = 1f
        internal const val FLING_TRANSLATION_MAGNITUDE = .2f
        /**
         * Passed to startResolutionForResult, so the settings dialog result is delivered to
         * MainActivity under this code.
         */
        private const val REQUEST_CHECK_SETTINGS = 2
    }

    private val networkFunctions = SkipAPI()
    /**
     * Must be set before the first location result arrives, because the location callback calls
     * updateUserLocation on it for logged-in users.
     */
    internal lateinit var presenter: MapsContract.IPresenter
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var locationCallback: LocationCallback
    private lateinit var locationRequest: LocationRequest
    /**
     * True once updates have been requested. onPause and onHiddenChanged clear it, so onResume and
     * un-hiding re-register the callback only once.
     */
    private var locationUpdateState = false
    lateinit var map: GoogleMap
    /**
     * Filled by the location callback or by the last known location. setMapCenterPosition checks
     * isInitialized and does nothing before the first fix.
     */
    lateinit var lastLocation: Location
    /**
     * Root view height, recorded once after the first layout. showPlaces reads it and sees 0 if
     * layout has not happened yet.
     */
    private var mapViewHeight: Int = 0
    private lateinit var customMarkerIcon: BitmapDescriptor
    private lateinit var mapView: MapView
    /**
     * Pixel offset equal to the toolbar height plus half the first list item's height;
     * setInitialMapZoom divides it by 12 before shifting the camera.
     */
    internal var zoomOffset: Int = 0
    /**
     * True while the list is slid down and the map is uncovered. whenMapClicked sets it and
     * whenCloseMapClicked clears it.
     */
    var mapExpanded: Boolean = false
    lateinit var checkInView: RecyclerView
    private lateinit var closeMapButton: ImageButton
    private lateinit var centerPosButton: ImageButton
    /**
     * Set to true when the permission pop-up is shown; nothing in this class resets it.
     */
    var isNotificationUp = false
    internal lateinit var oneButtonPopUp: OneButtonPopUp
    lateinit var blurView: RelativeLayout
    /**
     * The enlarged marker that shows a place's name and address. It replaces the plain marker at
     * the same position until another marker or the map is tapped.
     */
    lateinit var infoMarker: Marker
    /**
     * This and the next five lists are snapshots taken in showPlaces, one entry per skipPlaces
     * item at that moment, including the dummy at index 0.
     */
    private var latLngPlaces: List<LatLng> = emptyList()
    private var names: List<String> = emptyList()
    private var addresses: List<String> = emptyList()
    private var currencies: List<String> = emptyList()
    private var locDistances: List<Double> = emptyList()
    private var colorPalettes: List<String> = emptyList()
    /**
     * Index into the snapshot lists of the place whose info marker is being drawn; stays -1 until
     * a marker is tapped.
     */
    private var shownInfoMarkerIndex = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View{
        // Passing the container, without attaching, gives the root view layout params, which
        // setupView then casts to MarginLayoutParams.
        val view: View = inflater.inflate(R.layout.fragment_maps, container, false)
        setupView(view, savedInstanceState)
        return view
    }

    private fun setupView(view: View, savedInstanceState: Bundle?){
        
        // The bottom margin equals the bottom navigation bar's height, so the map ends above the
        // bar.
        val mapParams = view.layoutParams as ViewGroup.MarginLayoutParams
        mapParams.setMargins(0, 0, 0, GlobalVars.bottomNavViewHeight)
        view.layoutParams = mapParams

        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // The listener removes itself on its first call, so the height is recorded only
                // once.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                mapViewHeight = view.measuredHeight
            }
        })

        GlobalVars.currentFragTag =  "MAPS_FRAG_TAG"

        //google map view
        mapView = view.findViewById(R.id.mapview)
        // MapView needs the fragment's lifecycle calls forwarded to it; onResume, onPause,
        // onHiddenChanged, onDestroyView and onLowMemory pass on the rest.
        mapView.onCreate(savedInstanceState)
        // onMapReady runs later, and map stays uninitialized until then; code that reads map
        // either runs from onMapReady onward or checks isInitialized.
        mapView.getMapAsync(this)

        //blur view
        blurView = view.findViewById(R.id.maps_blur_view)

        //live location update view
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(view.context)

        // Runs on the main looper, because startLocationUpdates registers it with
        // Looper.getMainLooper().
        locationCallback = object : LocationCallback()
        {
            override fun onLocationResult(locationResult: LocationResult?)
            {
                // A null result is ignored.
                locationResult ?: return
                for(location in locationResult.locations)
                {
                    lastLocation = locationResult.lastLocation
                    //update backend if user are logged in
                    if(!GlobalVars.loggedInUser.isNullOrEmpty())
                    {
                        // The backend receives the latest fix with a timestamp from SkipAPI.
                        val currentDateTime = networkFunctions.getCurrentDateTime()
                        presenter.updateUserLocation(
                            GlobalVars.loggedInUser!!,
                            locationResult.lastLocation.latitude,
                            locationResult.lastLocation.longitude,
                            currentDateTime)
                    }
                    //update model list
                    if(!GlobalVars.skipPlaces.isNullOrEmpty())
                    {
                        // Re-sorts the list by distance only when there are places to sort.
                        updateDistances(lastLocation)
                    }
                }
            }
        }
        // the presenter registers itself through setPresenter
        MapsPresenter(this)

        //recyclerview
        checkInView = view.findViewById(R.id.checkInView)
        val checkInParams = checkInView.layoutParams as ViewGroup.MarginLayoutParams
        // The top margin equals the toolbar height, so the first row starts below the toolbar.
        checkInParams.setMargins(0, GlobalVars.appToolBarHeight, 0, 0)
        checkInView.layoutParams = checkInParams

        checkInView.layoutManager = LinearLayoutManager(checkInView.context)
        checkInView.adapter = CheckInRestaurantAdapter(this)
        checkInView.setHasFixedSize(true)
        // A spring that brings the list's translationY back to 0 with medium bounce and low
        // stiffness. SpringEdgeEffectFactory receives it together with this fragment to drive
        // overscroll.
        val flingAnimation = SpringAnimation(checkInView, SpringAnimation.TRANSLATION_Y)
            .setSpring(SpringForce()
            .setFinalPosition(0f)
            .setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY)
            .setStiffness(SpringForce.STIFFNESS_LOW))
        checkInView.edgeEffectFactory = SpringEdgeEffectFactory(this, flingAnimation)

        //close button & center position button
        closeMapButton = view.findViewById(R.id.closeMapButton)
        // Both buttons start fully transparent, unclickable and shifted down by the toolbar
        // height; whenMapClicked fades them in and makes them clickable.
        closeMapButton.translationY = GlobalVars.appToolBarHeight.toFloat()
        closeMapButton.alpha = 0f
        closeMapButton.isClickable = false
        closeMapButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                whenCloseMapClicked(250L)
            }
        })

        centerPosButton = view.findViewById(R.id.centerPosButton)
        centerPosButton.translationY = GlobalVars.appToolBarHeight.toFloat()
        centerPosButton.alpha = 0f
        centerPosButton.isClickable = false
        centerPosButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Zoom 15 with no pixel offset puts the user's position exactly at the centre of
                // the map.
                setMapCenterPosition(15f, 0)
            }
        })

        //permissions pop-up view
        oneButtonPopUp = view.findViewById(R.id.location_permission_popup)
        
        // Builds the 5-second request and checks device location settings; if the check succeeds,
        // location updates start.
        createLocationRequest()
    }

    /**
     * For show/hide fragment transactions, this repeats the onPause and onResume steps so the map
     * and location updates also stop and restart.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(hidden){
            mapView.onPause()
            // The isInitialized guard covers calls that arrive before setupView has created the
            // callback.
            if(this::locationCallback.isInitialized) {
                locationUpdateState = false
                fusedLocationClient.removeLocationUpdates(locationCallback)
            }
        }else {
            GlobalVars.currentFragTag =  "MAPS_FRAG_TAG"
            mapView.onResume()
            if(!locationUpdateState) {
                startLocationUpdates()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        //Good habit to check context is of expected type
        if(context is IMapsFragmentListener){
            this.listener = context
        } else {
            // Fails fast when attached to a host that cannot receive the check-in and
            // no-restaurant events.
            throw ClassCastException("$context must implement")
        }
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
        // Stops updates while paused and clears the flag so onResume requests them again.
        if(this::locationCallback.isInitialized) {
            locationUpdateState = false
            fusedLocationClient.removeLocationUpdates(locationCallback)
        }
    }

    override fun onResume() {
        super.onResume()
        GlobalVars.currentFragTag =  "MAPS_FRAG_TAG"
        mapView.onResume()
        if(!locationUpdateState) {
            startLocationUpdates()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the MapView is destroyed here; location updates were already removed in onPause.
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onItemClick(restaurant: String) {
        // A tap on the transparent dummy row above the first real row counts as a tap on the map
        // and expands it.
        if(restaurant == "dummyItem")
        {
            whenMapClicked()
        }
        else
        {
            GlobalVars.selectedRestaurant = restaurant
            checkInToRestaurant(GlobalVars.selectedRestaurant)
        }
    }

    private fun checkInToRestaurant(restaurant : String)
    {
        // Finds the place by name in the snapshot lists; if two places share a name, the first
        // match is used.
        val currentIndex = names.indexOf(restaurant)
        GlobalVars.selectedColorPalette = colorPalettes[currentIndex]
        GlobalVars.selectedCurrency = currencies[currentIndex]
        // The backend is updated only for a logged-in user, but the listener is notified either
        // way.
        if(!GlobalVars.loggedInUser.isNullOrEmpty())
        {
            networkFunctions.updateUserRestaurant(GlobalVars.loggedInUser!!, restaurant)
        }
        listener.onRestaurantCheckIn()
    }

    /**
     * Converts the user's position to screen pixels, moves that point down by offset pixels and
     * converts it back, so the camera aims below the user. For example, an offset of 47 shows the
     * user 47 px above centre at the current scale, before the zoom changes to the given level.
     */
    private fun setMapCenterPosition(zoom: Float, offset: Int)
    {
        if(this::lastLocation.isInitialized) {
            val projection = map.projection
            val lastLocationPixelCoord = projection.toScreenLocation(LatLng(lastLocation.latitude, lastLocation.longitude))
            lastLocationPixelCoord.set(lastLocationPixelCoord.x, lastLocationPixelCoord.y + offset)
            map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(map.projection.fromScreenLocation(lastLocationPixelCoord),
                    zoom)
            )
        }
    }

    /**
     * Reverses whenMapClicked: scrolls the list to the top, slides it back to translationY 0 and
     * fades both buttons from 1 to 0 over the given duration.
     */
    fun whenCloseMapClicked(duration: Long)
    {
        checkInView.layoutManager?.scrollToPosition(0)
        val blendAnimator = ValueAnimator.ofFloat(1f, 0f)
        blendAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                closeMapButton.alpha = value
                centerPosButton.alpha = value
            }
        })
        val transAnimator = ObjectAnimator.ofFloat(checkInView, "translationY", 0f)
        val animSet = AnimatorSet()
        animSet.playTogether(transAnimator, blendAnimator)
        animSet.duration = duration
        animSet.start()
        // Clickability and mapExpanded change at once, not when the animation ends.
        closeMapButton.isClickable = false
        centerPosButton.isClickable = false
        mapExpanded = false
    }

    /**
     * Slides the list down by its own height so the whole map is uncovered, and fades the close
     * and centre buttons in over 250 ms; does nothing if already expanded.
     */
    fun whenMapClicked()
    {
        if(!mapExpanded)
        {
            //animate
            val blendAnimator = ValueAnimator.ofFloat(0f, 1f)
            blendAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val value = animation.animatedValue as Float
                    closeMapButton.alpha = value
                    centerPosButton.alpha = value
                }
            })
            val transAnimator = ObjectAnimator.ofFloat(checkInView, "translationY", checkInView.height.toFloat())
            val animSet = AnimatorSet()
            animSet.playTogether(transAnimator, blendAnimator)
            animSet.duration = 250
            animSet.start()
            closeMapButton.isClickable = true
            centerPosButton.isClickable = true
            mapExpanded = true
        }
    }

    override fun setPresenter(presenter: MapsContract.IPresenter)
    {
        this.presenter = presenter
    }

    /**
     * Called once from onMapReady, after checkLocationPermission, so map.isMyLocationEnabled
     * already shows whether permission was granted when it is passed to the adapter.
     */
    private fun showPlaces()
    {
        latLngPlaces = GlobalVars.skipPlaces.map{LatLng(it.latitude, it.longitude)}
        names = GlobalVars.skipPlaces.map{it.name}
        addresses = GlobalVars.skipPlaces.map{it.address}
        currencies = GlobalVars.skipPlaces.map{it.currency}
        locDistances = GlobalVars.skipPlaces.map{it.locDistance}
        colorPalettes = GlobalVars.skipPlaces.map{it.menuColor}

        val mapMarkerBitmap = resources.getDrawable(R.mipmap.skip_map_marker, null) as BitmapDrawable
        val bitmap = mapMarkerBitmap.bitmap

        val density = resources.displayMetrics.density
        // Scales the marker image to 21 by 32 dp; at density 2.0 that is 42 by 64 px.
        val pixelWidth = (21f * density).toInt()
        val pixelHeight = (32f * density).toInt()
        val customSizedBitmap = Bitmap.createScaledBitmap(bitmap, pixelWidth, pixelHeight, false)
        customMarkerIcon = BitmapDescriptorFactory.fromBitmap(customSizedBitmap)
        for(index in GlobalVars.skipPlaces.indices)
        { //Do not count first item, it's a dummy item that makes the first item inside the recyclerView invisible
            // No marker is added for the dummy row at index 0.
            if(index > 0){
                map.addMarker(MarkerOptions().position(latLngPlaces[index]).icon(customMarkerIcon))
            }
        }
        (checkInView.adapter as CheckInRestaurantAdapter).updateItems(GlobalVars.skipPlaces, map.isMyLocationEnabled)
        // Runs once after the list has laid out its rows. It then sizes the dummy row so the real
        // rows below it fill the map height under the toolbar.
        checkInView.viewTreeObserver.addOnGlobalLayoutListener(
            object: ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout(){
                    checkInView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    var extraSpace = mapViewHeight - GlobalVars.appToolBarHeight
                    // Up to 3 real rows are subtracted when there are at least 2 real places,
                    // otherwise up to 2. The loop only visits existing indices, so at most size
                    // minus 1 rows are counted.
                    val maxExpectedItems = if(GlobalVars.skipPlaces.size > 2) 3 else 2
                    var firstViewInit = false
                    for(c in GlobalVars.skipPlaces.indices){ //Do not count first item, it's a dummy item that makes the first item inside the recyclerView invisible
                        if(c in 1 .. maxExpectedItems) {
                            // getChildAt uses the laid-out child position, not the adapter
                            // position. firstViewInit ends up reflecting whether the last row
                            // checked was present.
                            if(checkInView.getChildAt(c) != null){
                                // For example, a height of 1600 with a 150 px toolbar and three
                                // 200 px rows leaves extraSpace 850.
                                extraSpace = extraSpace - checkInView.getChildAt(c).measuredHeight
                                firstViewInit = true
                            } else {
                                firstViewInit = false
                            }
                        }
                    }
                    if(firstViewInit){
                        // Keeps the larger of the new space and the stored height, so the dummy
                        // row never shrinks here.
                        GlobalVars.restRepoFirstItemHeight = if(extraSpace > GlobalVars.restRepoFirstItemHeight) extraSpace else GlobalVars.restRepoFirstItemHeight
                        val adapter = (checkInView.adapter as CheckInRestaurantAdapter)
                        adapter.itemChanged()
                    }
                    // With the example above this gives 150 + 425 = 575.
                    zoomOffset = GlobalVars.appToolBarHeight + (GlobalVars.restRepoFirstItemHeight / 2)
                }
            }
        )
    }

    /**
     * Recomputes each real place's distance from the new fix and re-sorts skipPlaces from index 1
     * onward, nearest first. This runs only once the map is ready and the my-location layer is on.
     */
    private fun updateDistances(lastLocation : Location) {
        if(this::map.isInitialized){
            if(map.isMyLocationEnabled){
                val userPos = LatLng(lastLocation.latitude, lastLocation.longitude)
                //update distances list from user's new location
                for (index in GlobalVars.skipPlaces.indices) { //do not count index = 0 in the positions list because it's a dummy item
                    if (index > 0)
                        // SphericalUtil returns the great-circle distance in metres.
                        GlobalVars.skipPlaces[index].locDistance = SphericalUtil.computeDistanceBetween(
                            userPos,
                            LatLng(
                                GlobalVars.skipPlaces[index].latitude,
                                GlobalVars.skipPlaces[index].longitude
                            )
                        )
                }

                //sort distances, we use sublist function because we do not need to count index 0, the dummy item.
                val sortedSublistPlaces = GlobalVars.skipPlaces.subList(1, GlobalVars.skipPlaces.lastIndex + 1).sortedWith(compareBy { it.locDistance }).toMutableList()

                //reassignment
                for(index in sortedSublistPlaces.indices){
                    // Writes the sorted places back, shifted by one to skip the dummy.
                    GlobalVars.skipPlaces[index + 1] = sortedSublistPlaces[index]
                }
                (checkInView.adapter as CheckInRestaurantAdapter).updateItems(GlobalVars.skipPlaces, map.isMyLocationEnabled)
            }
        }
    }

    /**
     * Renders the marker layout into a bitmap at exactly 160 by 110 dp (480 by 330 px at density
     * 3.0). The bitmap becomes the icon of a new marker at the chosen place's position.
     */
    private fun placeInfoMarkerOnMap(){
        val markerView = LayoutInflater.from(context).inflate(R.layout.view_map_marker, null)
        val name = markerView.findViewById<TextView>(R.id.marker_name)
        val address = markerView.findViewById<TextView>(R.id.marker_address)
        name.text = names[shownInfoMarkerIndex]
        address.text = addresses[shownInfoMarkerIndex]
        val density = resources.displayMetrics.density
        markerView.measure(View.MeasureSpec.makeMeasureSpec((160f * density).toInt(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec((110f * density).toInt(), View.MeasureSpec.EXACTLY))
        val interfaceMarkerBitmap = Bitmap.createBitmap(markerView.measuredWidth, markerView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(interfaceMarkerBitmap)
        // The view is never attached to a window, so it is measured, laid out and drawn by hand
        // before it is turned into a bitmap.
        markerView.layout(0, 0, markerView.measuredWidth, markerView.measuredHeight)
        markerView.draw(canvas)
        infoMarker =  map.addMarker(MarkerOptions().position(latLngPlaces[shownInfoMarkerIndex]).icon(BitmapDescriptorFactory.fromBitmap(interfaceMarkerBitmap)))
    }

    /**
     * Tapping empty map swaps a shown info marker back to a plain marker at the same position.
     */
    override fun onMapClick(latLng : LatLng?)
    {
        if(this::infoMarker.isInitialized) {
            if(infoMarker.isVisible){
                infoMarker.remove()
                map.addMarker(MarkerOptions().position(infoMarker.position).icon(customMarkerIcon))
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap)
    {
        map = googleMap
        // Zoom controls are enabled here and disabled again below, so the final setting is off.
        googleMap.uiSettings.isZoomControlsEnabled = true
        map.setOnMarkerClickListener(this)
        map.setOnMapClickListener(this)
        map.uiSettings.isMyLocationButtonEnabled = false
        map.uiSettings.isZoomControlsEnabled = false
        map.uiSettings.isCompassEnabled = false
        map.uiSettings.isMapToolbarEnabled = false
        map.uiSettings.isRotateGesturesEnabled = false
        map.mapType = GoogleMap.MAP_TYPE_NORMAL

        // Runs before showPlaces, so that when permission is already granted the my-location layer
        // is on before the adapter reads it.
        checkLocationPermission()
        showPlaces()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {

                // Only the first grant result is checked, since the request asks for one
                // permission.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    map.isMyLocationEnabled = true
                    startLocationUpdates()
                    fusedLocationClient.lastLocation.addOnCompleteListener(object: OnCompleteListener<Location>
                    {
                        override fun onComplete(task: Task<Location>) {
                            // The last known location can be null; the camera then stays put until
                            // the user recenters after a later fix.
                            if(task.result != null) {
                                lastLocation = Location(task.result)
                                setInitialMapZoom()
                                // A size of 1 means skipPlaces holds only the dummy row.
                                if(GlobalVars.skipPlaces.size == 1){
                                    listener.onNoRestaurantsRegistered()
                                }
                            }
                        }
                    })
                }else{
                    println("permission denied")
                }
            }
        }
    }

    /**
     * Jumps to the user at zoom 12, then animates to zoom 15 aimed below the user. A zoomOffset of
     * 575 gives a 47 px shift.
     */
    private fun setInitialMapZoom(){
        val userPos = LatLng(lastLocation.latitude, lastLocation.longitude)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(userPos, 12f))
        setMapCenterPosition(15f, (zoomOffset / 12f).toInt())
    }

    /**
     * A tap on the info marker checks in to its place. A tap on a plain marker restores any shown
     * info marker, then replaces the tapped marker with a new info marker. Returning false lets
     * the map also run its default marker-click handling.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if(this::infoMarker.isInitialized)
        {
            if(marker == infoMarker)
            {
                // The place is found by exact position, so two places at the same coordinates
                // resolve to the first.
                val currentIndex = latLngPlaces.indexOf(infoMarker.position)
                GlobalVars.selectedRestaurant = names[currentIndex]
                checkInToRestaurant(GlobalVars.selectedRestaurant)
            }
            else
            {
                if(infoMarker.isVisible){
                    infoMarker.remove()
                    map.addMarker(MarkerOptions().position(infoMarker.position).icon(customMarkerIcon))
                }
                shownInfoMarkerIndex = latLngPlaces.indexOf(marker?.position)
                placeInfoMarkerOnMap()
                // The tapped plain marker is removed because the info marker now stands in its
                // place.
                marker?.remove()
            }
        }
        else
        {
            shownInfoMarkerIndex = latLngPlaces.indexOf(marker?.position)
            placeInfoMarkerOnMap()
            marker?.remove()
        }
        return false
    }

    private fun startLocationUpdates() {
        // The flag is set before the request, so onResume and un-hiding do not register the
        // callback a second time.
        locationUpdateState = true
        fusedLocationClient.requestLocationUpdates(locationRequest,
            locationCallback,
            Looper.getMainLooper())
    }

    private fun createLocationRequest() {
        locationRequest = LocationRequest()
        // Updates are requested every 5 seconds at high accuracy, and never faster than that.
        locationRequest.interval = 5 * 1000
        locationRequest.fastestInterval = 5 * 1000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        // Requires the host activity to be a MainActivity.
        val client: SettingsClient = LocationServices.getSettingsClient((activity as MainActivity))
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

        task.addOnSuccessListener(object: OnSuccessListener<LocationSettingsResponse>
        {
            override fun onSuccess(locationSettingsResponse: LocationSettingsResponse)
            {
                startLocationUpdates()
            }
        })

        task.addOnFailureListener(object: OnFailureListener
        {
            override fun onFailure(e: Exception)
            {
                // A resolvable failure opens the system dialog for changing location settings. A
                // failure to send it is swallowed, and other failures are ignored.
                if(e is ResolvableApiException)
                {
                    try
                    {
                        e.startResolutionForResult((activity as MainActivity), REQUEST_CHECK_SETTINGS)
                    }
                    catch(sendEx: IntentSender.SendIntentException){}
                }
            }
        })
    }

    private fun checkLocationPermission() {
        val context = this.context!!
        //if the permission granted, then call location updates
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED)
        {
            //here we prompt a pop up to get user's permission
            var alreadyAsked = false
            val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale((activity as MainActivity), Manifest.permission.ACCESS_FINE_LOCATION)
            val preference = SharedPreference(context)
            // Counts visits without permission: 0 and 1 move the counter forward, and 2 marks the
            // prompt as already asked. Any other value leaves alreadyAsked false.
            val locPermissionState = preference.getValueInt("locPermissionCountKey")
            when(locPermissionState){
                0 -> {
                    //permission never been asked
                    preference.save("locPermissionCountKey", 1)
                }
                1 -> {
                    //permission has been asked once
                    preference.save("locPermissionCountKey", 2)
                }
                2 -> {
                    //permission has been asked twice
                    alreadyAsked = true
                }
            }
            // The prompt appears on the first two checks, and afterwards only when the system says
            // a rationale should be shown.
            if(!alreadyAsked || shouldShowRationale){
                askForLocationPermission()
            }else {
                if(GlobalVars.skipPlaces.size == 1){
                    //if there aren't any real restaurants registered in this area we show the repo as non registered
                    listener.onNoRestaurantsRegistered()
                }
            }

        } else {
            // With permission already granted, this follows the same path as a grant in
            // onRequestPermissionsResult: it turns on the layer, starts updates and zooms to the
            // last known location.
            map.isMyLocationEnabled = true
            startLocationUpdates()
            fusedLocationClient.lastLocation.addOnCompleteListener(object: OnCompleteListener<Location>
                {
                    override fun onComplete(task: Task<Location>)
                    {
                        if(task.result != null) {
                            lastLocation = Location(task.result)
                            setInitialMapZoom()
                            if(GlobalVars.skipPlaces.size == 1){
                                listener.onNoRestaurantsRegistered()
                            }
                        }
                    }
                })
        }
    }

    /**
     * Makes the blur view clickable and focusable to catch taps under the pop-up, then over 250 ms
     * slides the pop-up up by its own height while fading the blur to 0.7. The animators go to the
     * button listener in Ref holders.
     */
    private fun askForLocationPermission() {
        isNotificationUp = true
        blurView.isClickable = true
        blurView.isFocusable = true

        //pop up animation
        oneButtonPopUp.popUpTitle.text = getString(R.string.map_permission_title)
        oneButtonPopUp.popUpMessage.text = getString(R.string.map_permission_description)
        oneButtonPopUp.popUpButton.text = getString(R.string.map_permission_btn)
        val popUpHeight = oneButtonPopUp.setUpHeights()
        val transAnimator = ObjectAnimator.ofFloat(oneButtonPopUp, "translationY", -popUpHeight.toFloat())
        val popupAlphaAnimator = ValueAnimator.ofFloat(0f, 0.7f)
        popupAlphaAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator)
            {
                val value = animation.animatedValue as Float
                blurView.alpha = value
            }
        })
        val animSet = AnimatorSet()
        animSet.playTogether(transAnimator, popupAlphaAnimator)
        animSet.interpolator = DecelerateInterpolator()
        animSet.duration = 250
        animSet.start()
        oneButtonPopUp.popUpButton.setOnClickListener(AskForLocationPermissionClickListener(this,
            Ref.ObjectRef<ObjectAnimator>().apply { element = transAnimator },
            Ref.ObjectRef<ValueAnimator>().apply { element = popupAlphaAnimator },
            Ref.ObjectRef<AnimatorSet>().apply { element = animSet }))
    }
}
