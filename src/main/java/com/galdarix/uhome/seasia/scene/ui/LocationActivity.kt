/*
 * Lets the user pick a point on a Google map and returns its longitude, latitude and a
 * reverse-geocoded address line through VirtualDomain.setResult. onCreate reads optional start
 * coordinates from the page parameters, initializes Places with the manifest API key, binds the
 * views and requests the map; onMapReady then centers the camera on the passed point or on the
 * device location. After the map has rendered, each camera stop makes the camera target the new
 * center and starts a coroutine that geocodes it into locationName, which confirm needs before it
 * will return anything. Text search asks Places autocomplete for predictions biased around the
 * camera, lists them in SearchAdapter and fetches each one's coordinates separately; tapping a
 * result moves the camera there. Zoom is kept as a radius in metres from 100 to 1000, changed in
 * steps of 100.
 */
package com.galdarix.uhome.seasia.scene.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.CircularBounds
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.maps.android.SphericalUtil
import com.galdarix.uhome.seasia.scene.R
import com.galdarix.uhome.seasia.scene.SceneInjection
import com.galdarix.uhome.seasia.scene.data.domain.SearchResult
import com.galdarix.uhome.seasia.scene.log.Log
import com.galdarix.uhome.seasia.scene.util.CommonUtil
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil
import com.galdarix.uhome.uplus.ui.widget.MToast
import com.galdarix.uhome.vdn.VirtualDomain
import com.galdarix.uhome.vdn.util.VdnHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is itself the map-ready callback, the click listener for every button and the
 * result list's item listener, so all these callbacks work on the same fields below.
 */
class LocationActivity : AppCompatActivity() , OnMapReadyCallback, View.OnClickListener, SearchAdapter.OnItemClickListener {

    private var imgBack: ImageView? = null
    private var txtTitle: TextView? = null
    private var imgRight: ImageView? = null
    var editSearch: EditText? = null
    private var imgClean: ImageView? = null
    private var layoutSearch: View? = null
    private var txtSearch: TextView? = null
    private var txtRadius: TextView? = null
    var txtCurrentLocation: TextView? = null
    var layoutCurrentLocation: View? = null
    private var btnPlus: ImageView? = null
    private var btnMinus: ImageView? = null
    private var btnMyLocation: ImageView? = null
    private var mapFragment: SupportMapFragment? = null
    private var googleMap: GoogleMap? = null
    private var apiKey: String? = null
    private var isMapLoaded = false

    private var initLongitude: Double? = null
    private var initLatitude: Double? = null

    /**
     * Map center chosen so far, taken from the page parameters, a device fix or a camera stop; it
     * stays null until one of these arrives, and confirm refuses while it is null.
     */
    private var center: LatLng? = null
    /**
     * Distance in metres from the center to each side edge of the bounds that zoom fits, so a
     * smaller value shows a closer view.
     */
    private var currentRadius: Int = RADIUS_MIN // Default unit: m
    private var layoutSearchResult: View? = null
    private var txtSearchResultEmpty: TextView? = null
    private var recyclerView: RecyclerView? = null
    var searchAdapter: SearchAdapter? = null
    /**
     * Cancelled in onDestroy so that geocoding coroutines do not touch views after the activity is
     * gone.
     */
    private val scope = MainScope()
    /**
     * Holds only the latest reverse-geocode job; getFromLocation cancels the previous one before
     * starting another.
     */
    private var geocodeJob: Job? = null
    /**
     * First address line of the latest geocode; set to an empty string when a lookup fails, which
     * makes confirm refuse.
     */
    var locationName: String? = null

    companion object {
        private const val TAG = "LocationActivity"
        /**
         * These bounds are radii in metres, so RADIUS_MIN is the closest view and RADIUS_MAX the
         * widest.
         */
        private const val RADIUS_MIN = 100    // Map minimum zoom level
        private const val RADIUS_MAX = 1000   // Map maximum zoom level
    }

    /**
     * Parameters are read and Places is initialized before initView requests the map, because the
     * map-ready path reads the initial coordinates and search uses Places.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtil.handleSystemBar(this)
        setContentView(R.layout.scene_location_activity)
        initParamFromIntent()
        initData()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops any pending geocode whose result would otherwise write to
        // views and fields.
        scope.cancel()
        googleMap = null
        mapFragment = null
        searchAdapter = null
    }

    private fun initData() {

        val content: Context = this
        // The key is read from the manifest meta-data and is used to initialize Places with the
        // new Places API enabled.
        val key = CommonUtil.getMetaString(content, "com.google.android.geo.API_KEY")
        apiKey = key
        Places.initializeWithNewPlacesApiEnabled(content, key)
    }

    /**
     * Initialize parameters from Intent
     */
    private fun initParamFromIntent() {
        val params = VdnHelper.getPageParameter(intent)
        // A missing parameter defaults to an empty string and is treated like an absent one.
        val longitudeStr: String? = params.getString("longitude", "")
        val latitudeStr: String? = params.getString("latitude", "")
        Log.logger().debug("$TAG initParamFromIntent: latitude=$latitudeStr, longitude=$longitudeStr")

        // Both values must be present; otherwise gotoLocation falls back to the device location.
        if (!longitudeStr.isNullOrEmpty() && !latitudeStr.isNullOrEmpty()) {
            try {
                // Latitude is parsed first, so if only longitude fails, initLatitude stays set
                // with initLongitude null, and gotoLocation still falls back because it needs
                // both.
                initLatitude = latitudeStr.toDouble()
                initLongitude = longitudeStr.toDouble()
            } catch (e: Exception) {
                Log.logger().error("$TAG initParamFromIntent: $e")
            }
        }
    }

    private fun initView() {
        imgBack = this.findViewById(R.id.img_back)
        txtTitle = this.findViewById(R.id.txt_title)
        imgRight = this.findViewById(R.id.img_right)
        editSearch = this.findViewById(R.id.edit_search)
        imgClean = this.findViewById(R.id.img_clean)
        layoutSearch = this.findViewById(R.id.layout_search)
        txtSearch = this.findViewById(R.id.txt_search)
        txtRadius = this.findViewById(R.id.txt_radius)
        txtCurrentLocation = this.findViewById(R.id.txt_current_location)
        layoutCurrentLocation = this.findViewById(R.id.layout_current_location)
        btnPlus = this.findViewById(R.id.btn_plus)
        btnMinus = this.findViewById(R.id.btn_minus)
        btnMyLocation = this.findViewById(R.id.btn_my_location)
        // The zoom and my-location buttons start disabled, and the map-loaded callback enables
        // them once rendering completes.
        updateZoomButtonStatus(true)
        updateMyLocationButtonStatus(false)

        mapFragment = supportFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        addListener()
        initRecyclerViewSearch()
        localization()
        setSearchVisibility()
        txtTitle?.requestFocus()
    }

    /**
     * With isInit, both buttons are disabled. Otherwise the state follows the radius: 1000 enables
     * only minus-radius (plus), 100 enables only minus, and 500 enables both.
     */
    private fun updateZoomButtonStatus(isInit: Boolean = false) {
        if (isInit) {
            btnPlus?.isEnabled = false
            btnMinus?.isEnabled = false
            return
        }

        when {
            currentRadius >= RADIUS_MAX -> {
                btnPlus?.isEnabled = true
                btnMinus?.isEnabled = false
            }

            currentRadius <= RADIUS_MIN -> {
                btnPlus?.isEnabled = false
                btnMinus?.isEnabled = true
            }

            else -> {
                btnPlus?.isEnabled = true
                btnMinus?.isEnabled = true
            }
        }
    }

    private fun updateMyLocationButtonStatus(enable: Boolean) {
        btnMyLocation?.isEnabled = enable
    }

    private fun setSearchVisibility() {
        val sceneToggle = SceneInjection.getSceneToggle()
        // Search is hidden only when a toggle exists and disables it; a null toggle leaves search
        // visible.
        if (( sceneToggle != null && !sceneToggle.googleMapSearchEnabled)) {
            layoutSearch?.visibility = View.GONE
        }
    }

    private fun localization() {
        // Each text is looked up by key, with the string resource as the fallback.
        txtTitle?.text = CommonUtil.localization("set_location", getString(R.string.scene_set_location))
        editSearch?.hint = CommonUtil.localization("search_location", getString(R.string.scene_search_hint))
        txtSearch?.text = CommonUtil.localization("search", getString(R.string.scene_search))
    }

    private fun initRecyclerViewSearch() {
        layoutSearchResult = this.findViewById(R.id.layout_search_result)
        txtSearchResultEmpty = this.findViewById(R.id.txt_search_result_empty)
        recyclerView = this.findViewById(R.id.recycler_view_search)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty, and taps on its items reach onItemClick.
        searchAdapter = SearchAdapter(this, ArrayList())
        recyclerView?.adapter = searchAdapter
        searchAdapter?.setOnItemClickListener(this)

    }

    private fun addListener() {
        imgBack?.setOnClickListener(this)
        imgRight?.setOnClickListener(this)
        imgClean?.setOnClickListener(this)
        txtSearch?.setOnClickListener(this)
        btnPlus?.setOnClickListener(this)
        btnMinus?.setOnClickListener(this)
        btnMyLocation?.setOnClickListener(this)

        val activityRootView = findViewById<View>(android.R.id.content)
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            activityRootView.getWindowVisibleDisplayFrame(rect)
            // This is the height hidden below the visible frame, for example root 2000 minus
            // visible bottom 1800 gives 200.
            val heightDiff = activityRootView.rootView.height - rect.bottom
            // A hidden part under a quarter of the root (200 < 500 in the example) counts as a
            // closed keyboard; the check runs on every layout pass, so keypadHide repeats while
            // the keyboard stays closed.
            if (heightDiff < activityRootView.rootView.height * 0.25) {
                keypadHide()
            }
        }

        editSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val content = s.toString()
                // The clear icon and the search button are enabled only when there is text.
                if (content.isNotEmpty()) {
                    imgClean?.visibility = View.VISIBLE
                    txtSearch?.isEnabled = true
                } else {
                    imgClean?.visibility = View.GONE
                    txtSearch?.isEnabled = false
                }

                // The search button is shown only while the field has focus, so text set by
                // geocoding while unfocused leaves it hidden.
                if (editSearch!!.isFocused) {
                    txtSearch?.visibility = View.VISIBLE
                } else {
                    txtSearch?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        editSearch?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchLocation(editSearch!!.text.toString())
                return@setOnEditorActionListener true
            }
            false
        }

        editSearch?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                keypadShow()
                // Focus is requested again on the field's next message-queue turn.
                editSearch?.post { editSearch?.requestFocus() }
            } else {
                keypadHide()
            }
        }
    }

    private fun gotoBack() {
        this@LocationActivity.finish()
    }

    private fun confirm() {
        // Both a center and a resolved address are needed; until then a toast with the locating
        // text is shown instead.
        if (center == null || locationName.isNullOrEmpty()) {
            MToast(
                this@LocationActivity, CommonUtil.localization("locating", getString(R.string.scene_locating))
            )
            return
        }
        Log.logger().debug("$TAG confirm center: $center")
        val longitude = center!!.longitude
        val latitude = center!!.latitude
        val bundle = Bundle()
        // The result uses the same longitude and latitude keys that initParamFromIntent reads,
        // plus the address under location.
        bundle.putString("longitude", longitude.toString())
        bundle.putString("latitude", latitude.toString())
        bundle.putString("location", locationName)
        VirtualDomain.getInstance().setResult(bundle)
        gotoBack()
    }

    /**
     * Typing mode hides the current-location box and any old results.
     */
    private fun keypadShow() {
        txtSearch!!.visibility = View.VISIBLE
        layoutCurrentLocation!!.visibility = View.GONE
        hideSearchResult()

        val searchContent = editSearch!!.text.toString()
        if (searchContent.isNotEmpty()) {
            imgClean?.visibility = View.VISIBLE
            txtSearch?.isEnabled = true
        } else {
            imgClean?.visibility = View.GONE
            txtSearch?.isEnabled = false
        }
    }

    private fun keypadHide() {
        imgClean?.visibility = View.GONE
        editSearch?.clearFocus()

        txtSearch?.visibility = View.GONE
        // The current-location box comes back only if an address has been resolved.
        if (!locationName.isNullOrEmpty()) {
            layoutCurrentLocation?.visibility = View.VISIBLE
        }
    }

    private fun hideSearchResult() {
        layoutSearchResult?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        txtSearchResultEmpty?.visibility = View.GONE
    }

    private fun showSearchResult() {
        layoutSearchResult?.visibility = View.VISIBLE
        recyclerView?.visibility = View.VISIBLE
        txtSearchResultEmpty?.visibility = View.GONE
    }

    internal fun showSearchResultEmpty() {
        layoutSearchResult?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        txtSearchResultEmpty?.visibility = View.VISIBLE
    }

    private fun cleanEditSearch() {
        editSearch?.setText("")
    }

    /**
     * The camera is animated there at the current radius; the camera-idle handler then updates
     * center and the address.
     */
    private fun gotoLocation(latitude: Double, longitude: Double) {
        zoom(LatLng(latitude, longitude), currentRadius.toFloat(), false)
        hideSearchResult()
    }

    /**
     * Map zoom in
     */
    private fun mapPlus() {
        googleMap?.let {
            // Zooming in lowers the radius by 100 m; the 100 to 1000 range is held by
            // updateZoomButtonStatus disabling the button at each end, not by a check here.
            currentRadius -= 100
            val center = it.cameraPosition.target
            zoom(center, currentRadius.toFloat(), false)
            updateZoomButtonStatus()
        }
    }

    /**
     * Map zoom out
     */
    private fun mapMinus() {
        googleMap?.let {
            // Zooming out raises the radius by 100 m around the current camera target.
            currentRadius += 100
            val center = it.cameraPosition.target
            zoom(center, currentRadius.toFloat(), false)
            updateZoomButtonStatus()
        }
    }

    /**
     * Move camera to specified LatLng with calculated bounds
     */
    private fun zoom(center: LatLng , radius: Float, noAnimation: Boolean) {
        val diagonal = radius.toDouble()
        // Points the radius due east (heading 90) as southwest and due west (heading -90) as
        // northeast; the bounds through both are 2 × radius wide, for example 200 m for radius
        // 100.
        val southwest = SphericalUtil.computeOffset(center, diagonal, 90.0)
        val northeast = SphericalUtil.computeOffset(center, diagonal, -90.0)
        val bounds = LatLngBounds.builder().include(southwest).include(northeast).build()

        val mapView = mapFragment?.view
        // The camera update is posted to the map view so it runs after layout, since
        // newLatLngBounds without a size needs a laid-out map; it is skipped if the activity is
        // finishing or destroyed, and exceptions are only logged.
        mapView?.post {
            if (!this@LocationActivity.isFinishing && !this@LocationActivity.isDestroyed) {
                try {
                    if (noAnimation) googleMap?.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(bounds, 0)
                    )
                    else googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(bounds, 0)
                    )
                } catch (e: Exception) {
                    Log.logger().error("$TAG zoom error=$e")
                }
            }
        }
    }

    /**
     * Map fast location
     */
    private fun gotoMyLocation() {
        // Returns silently without a map or location permission.
        googleMap ?: return
        if (!CommonUtil.hasLocationPermission(this, false)) return
        val fusedLocationClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(this)

        // The last known location is tried first; a null result or a failure falls back to a
        // one-shot current-location request.
        fusedLocationClient.lastLocation.addOnSuccessListener(
            this
        ) { location ->
            Log.logger().debug("$TAG gotoMyLocation location=$location")
            location?.apply {
                getLocationSuccess(this)
            } ?: run {
                getCurrentLocation(fusedLocationClient)
            }
        }.addOnFailureListener(this) { e ->
            Log.logger().error("$TAG lastLocation error=$e")
            getCurrentLocation(fusedLocationClient)
        }
    }


    /**
     * Map location, if initParamFromIntent has parameters, use passed location, otherwise use "gotoMyLocation()" to get current location
     */
    private fun gotoLocation() {
        // With passed coordinates, center is set here, and getLocationSuccess(null) keeps it
        // because it only overwrites center from a non-null Location.
        if (initLatitude != null && initLongitude != null) {
            center = LatLng(initLatitude!!, initLongitude!!)
            getLocationSuccess(null)
        } else {
            gotoMyLocation()
        }
    }

    @SuppressLint("MissingPermission")
    private fun searchLocation(locationName: String) {
        Log.logger().debug("$TAG searchLocation locationName=$locationName")
        // The results area is shown and old items are cleared before the request starts.
        showSearchResult()
        searchAdapter?.clearItems()
        CommonUtil.hideSoftInput(this@LocationActivity, editSearch!!)
        editSearch?.clearFocus()

        // Without a map there is nothing to bias the search around, so the empty message is shown.
        val place = googleMap?.cameraPosition?.target ?: run {
            showSearchResultEmpty()
            return
        }

        // 5KM radius
        val circularBounds = CircularBounds.newInstance(place, 5000.0)

        // Create find prediction request
        val request =
            FindAutocompletePredictionsRequest.builder().setQuery(locationName)
                .setLocationBias(circularBounds).build()

        val placesClient = Places.createClient(this)
        val findPredictionTask = placesClient.findAutocompletePredictions(request)
        // Predictions are bias-searched within the 5000 m circle around the camera target, which
        // biases but does not restrict results.
        findPredictionTask.addOnSuccessListener { response ->
            val result: MutableList<SearchResult> = ArrayList<SearchResult>()
            for (prediction in response.autocompletePredictions) {
                Log.logger().debug(
                    "$TAG Prediction: placeId=${prediction.placeId}, primaryText=${
                        prediction.getPrimaryText(
                            null
                        )
                    }"
                )
                val placeId = prediction.placeId
                // Predictions without a place ID are skipped, so they never appear in the list.
                if (placeId.isNullOrEmpty()) continue
                val location = prediction.getPrimaryText(null).toString()
                result.add(SearchResult(location, placeId))

                val fetchPlaceRequest =
                    FetchPlaceRequest.newInstance(
                        placeId,
                        listOf(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.NAME)
                    )
                // Coordinates are fetched per prediction and patched into the adapter by place ID;
                // these listeners run later on the main thread, after updateItems below has
                // already filled the list.
                val fetchPlaceTask = placesClient.fetchPlace(fetchPlaceRequest)
                fetchPlaceTask.addOnSuccessListener { fetchPlaceResponse ->
                    val place = fetchPlaceResponse.place
                    // A place without coordinates leaves its item unchanged.
                    val latLng = place.latLng ?: return@addOnSuccessListener
                    val longitude = latLng.longitude
                    val latitude = latLng.latitude
                    Log.logger().debug("$TAG fetchPlace name=${place.name}, longitude=$longitude, latitude=$latitude")
                    searchAdapter?.updateItemByPlaceId(placeId, longitude, latitude)
                }.addOnFailureListener { exception: Exception? ->
                    exception?.let {
                        if (it is ApiException) {
                            Log.logger().error("$TAG fetchPlace error=${it.statusCode}")
                        } else {
                            Log.logger().error("$TAG fetchPlace error=$it")
                        }
                    }
                }
            }

            // An empty list is never passed to the adapter, which was cleared before the request.
            if (result.isEmpty()) {
                showSearchResultEmpty()
            } else {
                searchAdapter?.updateItems(result)
            }
        }.addOnFailureListener { e ->
            Log.logger().error("$TAG findAutocompletePredictions error=$e")
            showSearchResultEmpty()
        }
    }

    /**
     * Without location permission this returns before the load callback and gotoLocation, so the
     * buttons stay disabled and the camera is not positioned.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        Log.logger().debug("$TAG onMapReady")
        if (!CommonUtil.hasLocationPermission(this, false)) return
        googleMap.setOnMapLoadedCallback {
            Log.logger().debug("$TAG onMapLoaded: Map rendering completed")
            isMapLoaded = true
            updateZoomButtonStatus()
            updateMyLocationButtonStatus(true)

            // The idle listener is installed only once rendering completes; from then on each
            // camera stop closes search, takes the target as center and geocodes it.
            googleMap.setOnCameraIdleListener {
                hideSearchResult()
                imgClean?.visibility = View.GONE
                CommonUtil.hideSoftInput(this@LocationActivity, editSearch!!)
                editSearch?.clearFocus()
                val target: LatLng = googleMap.cameraPosition.target
                center = LatLng(target.latitude, target.longitude)
                Log.logger().debug("$TAG onCameraIdle center: $center")
                getFromLocation(target.latitude, target.longitude)
            }
        }
        // Buildings are turned off on the map.
        googleMap.isBuildingsEnabled = false

        // Hide the my location dot
        googleMap.isMyLocationEnabled = false

        // My location button
        googleMap.uiSettings.isMyLocationButtonEnabled = false

        // Disable zoom gestures
        googleMap.uiSettings.isZoomGesturesEnabled = false

        // Starts the first positioning once the map is configured.
        gotoLocation()
    }

    private fun getCurrentLocation(fusedLocationClient: FusedLocationProviderClient) {
        // A one-shot high-accuracy fix without a cancellation token; a null fix or a failure ends
        // in getLocationFailure.
        @SuppressLint("MissingPermission") val getCurrentLocation =
            fusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null)

        getCurrentLocation.addOnSuccessListener { location: Location? ->
            if (location != null) {
                getLocationSuccess(location)
            } else {
                getLocationFailure()
            }
        }.addOnFailureListener { e ->
            Log.logger().error("$TAG getCurrentLocation error=$e")
            getLocationFailure()
        }
    }

    /**
     * Get location successfully
     *
     * @param location Location or null
     */
    private fun getLocationSuccess(location: Location?) {

        location?.apply {
            center = LatLng(this.latitude, this.longitude)
        }
        Log.logger().debug("$TAG getLocationSuccess center: ${center?.latitude}, ${center?.longitude}")
        // Callers guarantee center is set here, either from the Location or earlier from the page
        // parameters; the camera moves without animation.
        zoom(center!!, currentRadius.toFloat(), true)
        // Geocodes directly here, since the camera-idle listener may not be installed yet.
        getFromLocation(center!!.latitude, center!!.longitude)
    }

    /**
     * Get detailed location
     */
    private fun getFromLocation(latitude: Double, longitude: Double) {
        // Only the newest lookup survives; the blocking Geocoder call runs on the IO dispatcher
        // and asks for at most one address.
        geocodeJob?.cancel()
        geocodeJob = scope.launch {
            try {
                val addresses = withContext(Dispatchers.IO) {
                    val geocoder = Geocoder(this@LocationActivity)
                    geocoder.getFromLocation(latitude, longitude, 1)
                }
                withContext(Dispatchers.Main) {
                    if (!addresses.isNullOrEmpty()) {
                        locationName = addresses.get(0).getAddressLine(0)
                        if (!locationName.isNullOrEmpty()) {
                            // The field is not overwritten while the user is typing in it.
                            if (!editSearch!!.isFocused) {
                                editSearch!!.setText(locationName)
                            }
                            txtCurrentLocation?.text = locationName
                            layoutCurrentLocation?.visibility = View.VISIBLE
                        } else {
                            setLocationNameEmpty()
                        }
                    } else {
                        setLocationNameEmpty()
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that a lookup replaced by a newer one ends quietly
                // instead of clearing the name.
                if (e is CancellationException) throw e
                Log.logger().error("$TAG getFromLocation error=$e")
                setLocationNameEmpty()
            }
        }
    }

    /**
     * An empty name makes confirm refuse, hides the current-location box and clears the search
     * field.
     */
    internal fun setLocationNameEmpty() {
        locationName = ""
        layoutCurrentLocation?.visibility = View.GONE
        cleanEditSearch()
    }

    private fun getLocationFailure() {
        try {
            Log.logger().debug("$TAG getLocationFailure")
            // Only when no center is known does the map jump to 0,0 without animation; with a
            // center already set, the view and address stay as they are.
            if (center == null) {
                Log.logger().debug("$TAG getLocationFailure goto location: 0,0")
                zoom(LatLng(0.0, 0.0), currentRadius.toFloat(), true)
                setLocationNameEmpty()
            }
        } catch (e: Exception) {
            Log.logger().error("$TAG getLocationFailure error=$e")
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back -> gotoBack()
            R.id.img_right -> confirm()
            R.id.img_clean -> cleanEditSearch()
            // Searches the current text of the field.
            R.id.txt_search -> searchLocation(editSearch?.text.toString())
            R.id.btn_plus -> mapPlus()
            R.id.btn_minus -> mapMinus()
            R.id.btn_my_location -> gotoMyLocation()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onItemClick(searchResult: SearchResult?) {
        searchResult ?: return
        Log.logger().debug("$TAG onItemClick searchResult=$searchResult")
        // Both coordinates at 0.0 mark an item whose per-prediction fetch has not filled it in, so
        // the place is fetched now before moving; a place actually at 0,0 is fetched again too.
        if (searchResult.longitude == 0.0 && searchResult.latitude == 0.0) {
            val fetchPlaceRequest = FetchPlaceRequest.newInstance(
                searchResult.placeId, listOf(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.NAME)
            )
            val placesClient = Places.createClient(this)
            val fetchPlaceTask = placesClient.fetchPlace(fetchPlaceRequest)
            fetchPlaceTask.addOnSuccessListener { fetchPlaceResponse ->
                val place = fetchPlaceResponse.place
                val latLng = place.latLng ?: return@addOnSuccessListener
                val longitude = latLng.longitude
                val latitude = latLng.latitude
                Log.logger().debug("$TAG onItemClick fetchPlace name=${place.name}, longitude=$longitude, latitude=$latitude")
                gotoLocation(latitude, longitude)
            }.addOnFailureListener { exception: Exception? ->
                exception?.let {
                    if (it is ApiException) {
                        Log.logger().error("$TAG onItemClick fetchPlace error=${it.statusCode}")
                    } else {
                        Log.logger().error("$TAG onItemClick fetchPlace error=$it")
                    }
                }
            }
        } else {
            // Coordinates are already known, so the camera moves directly.
            gotoLocation(searchResult.latitude, searchResult.longitude)
        }
    }

    override fun applyOverrideConfiguration(newConfiguration: Configuration?) {
        if (newConfiguration != null) {
            val configurationCurrent: Configuration = baseContext.resources.configuration
            // The override is overwritten with the base context configuration set through
            // attachBaseContext, so the override does not replace it.
            newConfiguration.setTo(configurationCurrent)
        }
        super.applyOverrideConfiguration(newConfiguration)
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped by LocalManageUtil.setLocal before it is attached.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase))
    }
}
