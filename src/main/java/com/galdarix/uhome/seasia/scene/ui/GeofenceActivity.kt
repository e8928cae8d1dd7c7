/*
 * Lets the user pick a circular area on a Google map and returns its center, radius and address to
 * the caller. The map's camera center is the circle's center: each time the camera stops, the
 * position is stored in center and reverse-geocoded into locationName. onCreate sets up Places and
 * the views and requests the map. onMapReady then checks permission and moves the camera to the
 * device location, with 0,0 as the last resort. The plus and minus buttons step currentRadius and
 * re-fit the camera so the circle's width fills the map. Places autocomplete fills the search
 * list, and picking an entry moves the camera. confirm sends the shared center, currentRadius and
 * locationName through VirtualDomain once both the center and the name are known.
 */
package com.galdarix.uhome.seasia.scene.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.location.Address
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
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.CircularBounds
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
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
 *  描述: 地理围栏设置页面
 */
class GeofenceActivity : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener,
    SearchAdapter.OnItemClickListener {

    /**
     * Radius limits in meters. mapPlus and mapMinus step by 100, so the radius can only take ten
     * values: 100, 200 … 1000.
     */
    companion object {
        private const val TAG = "GeofenceActivity"
        private const val RADIUS_MIN = 100
        private const val RADIUS_MAX = 1000
    }

    /**
     * Circle radius in meters. zoom also uses it to size the view, and confirm returns it as a
     * string.
     */
    private var currentRadius: Int = 100
    private var imgBack: ImageView? = null
    private var txtTitle: TextView? = null
    private var imgRight: ImageView? = null
    private var editSearch: EditText? = null
    private var imgClean: ImageView? = null
    private var layoutSearch: View? = null
    private var txtSearch: TextView? = null
    private var txtRadius: TextView? = null
    private var txtCurrentLocation: TextView? = null
    private var layoutCurrentLocation: View? = null
    private var mapFragment: SupportMapFragment? = null
    private var googleMap: GoogleMap? = null
    private var recyclerView: RecyclerView? = null
    private var searchAdapter: SearchAdapter? = null
    private var btnPlus: ImageView? = null
    private var btnMinus: ImageView? = null
    private var btnMyLocation: ImageView? = null
    private var layoutSearchResult: View? = null
    private var txtSearchResultEmpty: TextView? = null

    /**
     * Runs the reverse-geocoding coroutines on the main thread. It is cancelled in onDestroy so no
     * pending geocode touches views after the activity is gone.
     */
    private val scope = MainScope();

    /**
     * Chosen center. It is written by the camera-idle listener and by getLocationSuccess, and it
     * stays null until one of them runs, which confirm and getLocationFailure both check.
     */
    private var center: LatLng? = null
    /**
     * Address from the last reverse geocode. setLocationNameEmpty sets it to an empty string,
     * never null, when no address was found; confirm refuses to finish while it is null or empty.
     */
    private var locationName: String? = null
    private var apiKey: String? = null
    private var isMapLoaded = false
    /**
     * The latest reverse-geocoding coroutine. Each new request cancels it, so a slow older lookup
     * cannot overwrite the address of a newer camera position.
     */
    private var geocodeJob: Job? = null

    /**
     * The layout must be set before initView looks up views. initData must run before initView so
     * Places is initialized before any search creates a client.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtil.handleSystemBar(this)
        setContentView(R.layout.scene_geofence_activity)
        initData()
        initView()
    }

    /**
     * Cancelling the scope stops in-flight geocoding. Dropping the map, fragment and adapter
     * references means callbacks that arrive later see null and do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        googleMap = null
        mapFragment = null
        searchAdapter = null
    }

    /**
     * Reads the Maps API key from the manifest meta-data and initializes Places with the new
     * Places API. Both searchLocation and onItemClick depend on this call before they call
     * Places.createClient.
     */
    private fun initData() {
        val key = CommonUtil.getMetaString(this, "com.google.android.geo.API_KEY")
        apiKey = key
        Places.initializeWithNewPlacesApiEnabled(this, key)
    }

    /**
     * getMapAsync only schedules onMapReady, so at this point the map is still null and the map
     * buttons do nothing until it arrives. Focus is requested on the title last, after all
     * listeners are attached.
     */
    private fun initView() {
        imgBack = findViewById(R.id.img_back)
        txtTitle = findViewById(R.id.txt_title)
        imgRight = findViewById(R.id.img_right)
        editSearch = findViewById(R.id.edit_search)
        imgClean = findViewById(R.id.img_clean)
        layoutSearch = findViewById(R.id.layout_search)
        txtSearch = findViewById(R.id.txt_search)
        txtRadius = findViewById(R.id.txt_radius)
        txtCurrentLocation = findViewById(R.id.txt_current_location)
        layoutCurrentLocation = findViewById(R.id.layout_current_location)
        btnPlus = findViewById(R.id.btn_plus)
        btnMinus = findViewById(R.id.btn_minus)
        btnMyLocation = findViewById(R.id.btn_my_location)
        mapFragment =
            supportFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        addListener()
        refreshRadius()
        initRecyclerViewSearch()
        localization()
        setSearchVisibility()
        txtTitle?.requestFocus()
    }

    /**
     * The search bar is hidden only when a toggle exists and turns map search off. With no toggle
     * (null) the bar stays visible.
     */
    private fun setSearchVisibility() {
        val sceneToggle = SceneInjection.getSceneToggle()
        if (sceneToggle != null && !sceneToggle.googleMapSearchEnabled) {
            layoutSearch?.visibility = View.GONE
        }
    }

    /**
     * Each text is taken through CommonUtil.localization by key, with the bundled string resource
     * passed as the second argument.
     */
    private fun localization() {
        refreshTitle()
        editSearch?.hint = CommonUtil.localization(
            "search_location",
            getString(R.string.scene_search_hint)
        )
        txtSearch?.text = CommonUtil.localization(
            "search",
            getString(R.string.scene_search)
        )
    }

    /**
     * The page parameter "action" picks the title. Only the exact value "leave" gives the leaving
     * title; any other value, including the missing case that defaults to "", gives the arriving
     * title.
     */
    private fun refreshTitle() {
        val params =
            VdnHelper.getPageParameter(intent);
        val action = params.getString("action", "")
        Log.logger().debug("$TAG action=$action");
        if ("leave" == action) {
            txtTitle?.text = CommonUtil.localization(
                "leaving",
                getString(R.string.scene_leave)
            )
        } else {
            txtTitle?.text = CommonUtil.localization(
                "arriving",
                getString(R.string.scene_arrive)
            )
        }
    }

    /**
     * The adapter starts with an empty list, and searchLocation fills it later. The activity
     * itself handles item clicks through onItemClick.
     */
    private fun initRecyclerViewSearch() {
        layoutSearchResult = findViewById(R.id.layout_search_result)
        txtSearchResultEmpty = findViewById(R.id.txt_search_result_empty)
        recyclerView = findViewById(R.id.recycler_view_search)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        searchAdapter = SearchAdapter(this, ArrayList())
        recyclerView?.adapter = searchAdapter
        searchAdapter?.setOnItemClickListener(this)
    }

    /**
     * All buttons share onClick, which dispatches by view id.
     */
    private fun addListener() {
        imgBack?.setOnClickListener(this)
        imgRight?.setOnClickListener(this)
        imgClean?.setOnClickListener(this)
        txtSearch?.setOnClickListener(this)
        btnPlus?.setOnClickListener(this)
        btnMinus?.setOnClickListener(this)
        btnMyLocation?.setOnClickListener(this)

        // 全局监听
        window.decorView.findViewById<View>(android.R.id.content).also { rootView ->
            rootView.viewTreeObserver.addOnGlobalLayoutListener {
                // 可见区域
                val visibleRect = Rect().also { rootView.getWindowVisibleDisplayFrame(it) }
                // 总高度
                val totalHeight = rootView.rootView.height
                // 可见区域高度和总高度比较，判断键盘是否已收起
                if (totalHeight - visibleRect.bottom < totalHeight * 0.25) {
                    // Keyboard-closed check: the strip below the visible frame is under a quarter
                    // of the root height. With a 2000 px root, a visible bottom of 1900 leaves 100
                    // < 500, so keypadHide runs. An 800 px keyboard leaves 800 ≥ 500, so nothing
                    // happens. The listener fires on every layout pass, so keypadHide runs
                    // repeatedly while the keyboard is down.
                    keypadHide()
                }
            }
        }

        // Keeps the clear button and the search button in step with the text: both are active only
        // for non-empty text. The search button is shown only while the field has focus, so a
        // programmatic setText on an unfocused field hides it.
        editSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    imgClean?.visibility = View.VISIBLE
                    txtSearch?.isEnabled = true
                } else {
                    imgClean?.visibility = View.GONE
                    txtSearch?.isEnabled = false
                }
                if (editSearch!!.isFocused) {
                    txtSearch?.visibility = View.VISIBLE
                } else {
                    txtSearch?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // 键盘设置
        editSearch?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                searchLocation(editSearch!!.text.toString())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // Gaining focus switches to search mode. The focus request is repeated on the next
        // message-loop pass. Losing focus returns to the address view through keypadHide.
        editSearch?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                keypadShow()
                editSearch?.let {
                    it.post {
                        editSearch?.requestFocus()
                    }
                }
            } else {
                keypadHide()
            }
        }
    }

    private fun refreshRadius() {
        // For example, a radius of 300 shows as "300m".
        txtRadius?.text = "${currentRadius}m"
    }

    private fun gotoBack() {
        finish()
    }

    /**
     * Finishes only when both a center and a non-empty address exist. The result bundle carries
     * longitude, latitude, radius and location, all as strings. Otherwise it shows the "locating"
     * toast and stays on the page.
     */
    private fun confirm() {
        if (center != null && !locationName.isNullOrEmpty()) {
            Log.logger().debug("$TAG confirm center: $center");
            val bundle = Bundle();
            bundle.putString("longitude", center!!.longitude.toString());
            bundle.putString("latitude", center!!.latitude.toString());
            bundle.putString("radius", currentRadius.toString());
            bundle.putString("location", locationName);
            VirtualDomain.getInstance().setResult(bundle);
            gotoBack()
        } else {
            MToast(
                this, CommonUtil.localization(
                    "locating",
                    getString(R.string.scene_locating)
                )
            );
        }
    }

    /**
     * Uses !! on views bound in initView, so it must not be called before initView. It hides the
     * address row and any results, and sets the clear and search buttons from the current text the
     * same way the TextWatcher does.
     */
    private fun keypadShow() {
        txtSearch!!.visibility = View.VISIBLE
        layoutCurrentLocation!!.visibility = View.GONE
        hideSearchResult()
        val txt = editSearch!!.text.toString()
        if (txt.isNotEmpty()) {
            imgClean?.visibility = View.VISIBLE
            txtSearch?.isEnabled = true
        } else {
            imgClean?.visibility = View.GONE
            txtSearch?.isEnabled = false
        }
    }

    /**
     * The current-location row comes back only when an address is known. After
     * setLocationNameEmpty it stays hidden.
     */
    private fun keypadHide() {
        imgClean?.visibility = View.GONE
        editSearch?.clearFocus()
        txtSearch?.visibility = View.GONE
        if (!locationName.isNullOrEmpty()) {
            layoutCurrentLocation?.visibility = View.VISIBLE
        }
    }

    /**
     * The results area has three states: hidden (this method), list shown (showSearchResult) and
     * "no results" shown (showSearchResultEmpty).
     */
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

    fun showSearchResultEmpty() {
        layoutSearchResult?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        txtSearchResultEmpty?.visibility = View.VISIBLE
    }

    private fun cleanEditSearch() {
        editSearch?.setText("")
    }

    /**
     * Only moves the camera. center and locationName are updated later by the camera-idle listener
     * once the animation stops.
     */
    private fun gotoLocation(latitude: Double, longitude: Double) {
        val latLng = LatLng(latitude, longitude);
        zoom(latLng, currentRadius.toFloat(), false)
        hideSearchResult()
    }

    /**
     * Shrinks the radius by 100 and re-fits the camera around the current camera target, for
     * example from 300 to 200. At 100 it shows the minimum toast instead. It does nothing until
     * the map is ready.
     */
    private fun mapPlus() {
        googleMap?.let { map ->
            if (currentRadius > RADIUS_MIN) {
                currentRadius -= 100
                val center: LatLng = map.cameraPosition.target
                zoom(center, currentRadius.toFloat(), false)
                refreshRadius()
            } else {
                MToast(
                    this, CommonUtil.localization(
                        "reached_min_radius",
                        getString(R.string.scene_radius_min)
                    )
                )
            }
        }
    }

    /**
     * Grows the radius by 100 around the current camera target, for example from 900 to 1000. At
     * 1000 it shows the maximum toast instead. It does nothing until the map is ready.
     */
    private fun mapMinus() {
        googleMap?.let { map ->
            if (currentRadius < RADIUS_MAX) {
                currentRadius += 100
                val center: LatLng = map.cameraPosition.target;
                zoom(center, currentRadius.toFloat(), false)
                refreshRadius()
            } else {
                MToast(
                    this, CommonUtil.localization(
                        "reached_max_radius",
                        getString(R.string.scene_radius_max)
                    )
                )
            }
        }
    }

    /**
     * Builds bounds from the points radius meters due east and due west of the center, so the
     * bounds are 2×radius wide. For example, radius 200 gives a span of about 400 m, which
     * newLatLngBounds with 0 padding fits to the map. The camera change is posted to the map
     * view's queue because newLatLngBounds needs a measured map. The post can run after the
     * activity has finished, so that case is checked, and camera errors are logged rather than
     * thrown.
     */
    private fun zoom(center: LatLng, radius: Float, isFirst: Boolean) {
        val east = SphericalUtil.computeOffset(center, radius.toDouble(), 90.0)
        val west = SphericalUtil.computeOffset(center, radius.toDouble(), -90.0)
        val bounds = LatLngBounds.builder().include(east).include(west).build()
        mapFragment?.view?.post {
            if (!isFinishing && !isDestroyed) {
                try {
                    if (isFirst) {
                        // The first positioning jumps without animation; later changes animate.
                        googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))
                    } else {
                        googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))
                    }
                } catch (e: Exception) {
                    Log.logger().error("$TAG zoom error=$e")
                }
            }
        }
    }

    /**
     * Tries the cached last location first. getCurrentLocation takes over when that location is
     * null or the task fails. The listeners are registered with the activity, so the Tasks API
     * drops them when the activity stops. Nothing happens without a map or without location
     * permission.
     */
    private fun gotoMyLocation() {
        googleMap?.let {
            if (!CommonUtil.hasLocationPermission(this, true)) {
                return
            }
            val fusedLocationClient: FusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(this)
            fusedLocationClient.lastLocation.addOnSuccessListener(this) { location ->
                Log.logger().debug("$TAG gotoMyLocation location=$location")
                if (location != null) {
                    getLocationSuccess(location)
                } else {
                    getCurrentLocation(fusedLocationClient)
                }
            }.addOnFailureListener(this) { e ->
                Log.logger().error("$TAG lastLocation error=$e")
                getCurrentLocation(fusedLocationClient)
            }
        }
    }

    /**
     * This no-argument overload just delegates to gotoMyLocation. The two-argument gotoLocation
     * moves to given coordinates instead.
     */
    private fun gotoLocation() {
        gotoMyLocation()
    }

    /**
     * The parameter shadows the locationName field, so a search never changes the stored address.
     * Old results are cleared and the results area is shown before the request goes out.
     */
    private fun searchLocation(locationName: String?) {
        Log.logger().debug("$TAG searchLocation locationName=$locationName")
        showSearchResult()
        searchAdapter?.clearItems()

        CommonUtil.hideSoftInput(this@GeofenceActivity, editSearch!!)
        editSearch?.clearFocus()

        // The current camera target is the bias center, so without a map there is nothing to
        // search around: the results area is closed again and the search is abandoned.
        val center: LatLng = googleMap?.cameraPosition?.target ?: run { hideSearchResult(); return }
        // Biases, but does not restrict, predictions toward a 5000 m circle around the camera
        // target.
        val circularBounds = CircularBounds.newInstance(center, 5000.0)
        val request: FindAutocompletePredictionsRequest =
            FindAutocompletePredictionsRequest.builder()
                .setQuery(locationName).setLocationBias(circularBounds).build()
        val placesClient = Places.createClient(this)
        val placeResponse = placesClient.findAutocompletePredictions(request)
        placeResponse.addOnSuccessListener(OnSuccessListener<FindAutocompletePredictionsResponse> { response ->
            val items = ArrayList<SearchResult>();
            for (prediction in response.autocompletePredictions) {
                Log.logger()
                    .debug("$TAG Prediction: placeId=${prediction.placeId}, primaryText=${prediction.getPrimaryText(null)}")
                val placeId = prediction.placeId
                // Predictions without a place id cannot be fetched or located later, so they are
                // skipped.
                if (placeId.isNullOrEmpty()) {
                    continue
                }
                val primaryText = prediction.getPrimaryText(null).toString()
                val searchResult = SearchResult(primaryText, placeId)
                items.add(searchResult)
                val placeFields = listOf(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.NAME)
                val fetchPlaceRequest = FetchPlaceRequest.newInstance(placeId, placeFields)
                // Each kept prediction fires its own fetchPlace to fill in coordinates. These
                // callbacks reach the main thread only after this listener returns, so updateItems
                // has already stored the list when updateItemByPlaceId looks up the id.
                val fetchPlaceResponse = placesClient.fetchPlace(fetchPlaceRequest)
                fetchPlaceResponse.addOnSuccessListener { fetchPlaceResponse ->
                    val place = fetchPlaceResponse.place
                    val latLng: LatLng =
                        place.latLng
                            ?: return@addOnSuccessListener
                    val longitude = latLng.longitude
                    val latitude = latLng.latitude
                    Log.logger()
                        .debug("$TAG fetchPlace name=${place.name}, longitude=$longitude, latitude=$latitude")
                    searchAdapter?.updateItemByPlaceId(placeId, longitude, latitude)
                }.addOnFailureListener { exception ->
                    if (exception is ApiException) {
                        Log.logger()
                            .error("$TAG fetchPlace error=${exception.statusCode}")
                    } else {
                        Log.logger().error("$TAG fetchPlace error=$exception")
                    }
                }
            }
            // If every prediction was skipped, or none came back, the "no results" view is shown
            // instead of an empty list.
            if (items.isEmpty()) {
                showSearchResultEmpty()
            } else {
                searchAdapter?.updateItems(items);
            }
        }).addOnFailureListener { exception ->
            Log.logger().error("$TAG findAutocompletePredictions error=$exception")
            showSearchResultEmpty()
        }
    }

    /**
     * The map is stored even without permission. In that case no camera-idle listener is set, so
     * center and locationName never get values and confirm keeps showing the locating toast.
     */
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        Log.logger().debug("$TAG onMapReady")
        if (!CommonUtil.hasLocationPermission(this, true)) {
            return
        }
        googleMap?.let {
            // 地图加载监听
            it.setOnMapLoadedCallback {
                Log.logger().debug("$TAG onMapLoaded: Map rendering completed")
                isMapLoaded = true
                // 地图移动监听
                it.setOnCameraIdleListener {
                    // 隐藏搜索结果
                    hideSearchResult()
                    // 隐藏编辑框上的清空按钮
                    imgClean?.visibility = View.GONE
                    // 隐藏软键盘
                    CommonUtil.hideSoftInput(this@GeofenceActivity, editSearch!!)
                    // 清除焦点
                    editSearch?.clearFocus()
                    val latLng: LatLng = it.cameraPosition.target
                    center = LatLng(latLng.latitude, latLng.longitude)
                    Log.logger().debug("$TAG onCameraIdle center: $center")
                    // 根据经纬度获取地址
                    getFromLocation(latLng.latitude, latLng.longitude)
                }
            }
            // 隐藏3D楼宇
            it.setBuildingsEnabled(false)
            // 不显示定位标识
            it.isMyLocationEnabled = false
            it.uiSettings.isMyLocationButtonEnabled = false     // 隐藏定位按钮
            // With zoom gestures off, the visible scale changes only through the radius buttons
            // and zoom.
            it.uiSettings.isZoomGesturesEnabled = false              // 禁止手势缩放
            // 跳转至我的位置
            gotoLocation()
        }
    }

    /**
     * 获取当前位置
     */
    private fun getCurrentLocation(fusedLocationClient: FusedLocationProviderClient) {
        // Asks for a fresh high-accuracy fix with no cancellation token. A null result and a
        // failure both fall back to getLocationFailure.
        val locationTask = fusedLocationClient.getCurrentLocation(
            Priority.PRIORITY_HIGH_ACCURACY, null
        )
        locationTask.addOnSuccessListener(OnSuccessListener<Location?> { location ->
            if (location != null) {
                getLocationSuccess(location)
            } else {
                getLocationFailure()
            }
        }).addOnFailureListener { e ->
            Log.logger().error("$TAG getCurrentLocation error=$e")
            getLocationFailure()
        }
    }

    /**
     * 获取位置信息
     */
    private fun getLocationSuccess(location: Location?) {
        // Callers in this file pass only non-null locations. With null, the previous center is
        // kept, and the !! below would throw if there were none. The camera jumps without
        // animation, and geocoding starts at once rather than waiting for the idle event. If that
        // event follows, its geocode cancels this one through geocodeJob.
        if (location != null) {
            center = LatLng(location.latitude, location.longitude)
        }
        Log.logger()
            .debug("$TAG getLocationSuccess center: ${center?.latitude}, ${center?.longitude}")
        zoom(center!!, currentRadius.toFloat(), true)
        getFromLocation(center!!.latitude, center!!.longitude)
    }

    /**
     * 逆向地址解析
     */
    private fun getFromLocation(latitude: Double, longitude: Double) {
        // The blocking Geocoder call runs on the IO dispatcher and asks for at most one address.
        // The first address line becomes the name. Text the user is typing in a focused field is
        // not overwritten.
        geocodeJob?.cancel()
        geocodeJob = scope.launch {
            try {
                val addressList = withContext(Dispatchers.IO) {
                    val geocoder = Geocoder(this@GeofenceActivity)
                    geocoder.getFromLocation(latitude, longitude, 1)
                }
                withContext(Dispatchers.Main) {
                    if (addressList != null && addressList.isNotEmpty()) {
                        val address: Address = addressList[0];
                        locationName = address.getAddressLine(0)
                        if (!locationName.isNullOrEmpty()) {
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
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other error, such as the geocoder failing without a network, clears the
                // address the same way an empty result does.
                Log.logger().error("$TAG getFromLocation error=$e");
                setLocationNameEmpty()
            }
        }
    }

    /**
     * Sets an empty string rather than null, hides the address row and clears the search field.
     * Clearing the field also runs the TextWatcher, which hides the clear button and disables
     * search.
     */
    fun setLocationNameEmpty() {
        locationName = ""
        layoutCurrentLocation?.visibility = View.GONE
        cleanEditSearch()
    }

    /**
     * Only when no center has ever been set does the map jump to 0,0 and clear the address. A
     * center from an earlier success or camera stop is kept as it is.
     */
    private fun getLocationFailure() {
        try {
            Log.logger().debug("$TAG getLocationFailure")
            if (center == null) {
                Log.logger().debug("$TAG getLocationFailure goto location: 0,0");
                //地图移动到指定坐标
                zoom(LatLng(0.0, 0.0), currentRadius.toFloat(), true)
                setLocationNameEmpty()
            }
        } catch (e: Exception) {
            Log.logger().error("$TAG getLocationFailure error=$e");
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.img_back) {
            gotoBack()
        } else if (id == R.id.img_right) {
            confirm()
        } else if (id == R.id.img_clean) {
            cleanEditSearch()
        } else if (id == R.id.txt_search) {
            searchLocation(editSearch?.text.toString())
        } else if (id == R.id.btn_plus) {
            mapPlus()
        } else if (id == R.id.btn_minus) {
            mapMinus()
        } else if (id == R.id.btn_my_location) {
            gotoMyLocation()
        }
    }

    /**
     * 搜索结果点击
     */
    override fun onItemClick(searchResult: SearchResult?) {
        if (searchResult == null) {
            return;
        }
        Log.logger().debug("$TAG onItemClick searchResult=$searchResult");
        // Coordinates of 0.0/0.0 are taken to mean the background fetch from searchLocation has
        // not filled this item yet. The place is then fetched again before the camera moves.
        if (searchResult.longitude == 0.0 && searchResult.latitude == 0.0) {
            val placeFields = listOf(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.NAME)
            val fetchPlaceRequest =
                FetchPlaceRequest.newInstance(searchResult.placeId, placeFields)
            Places.createClient(this).fetchPlace(fetchPlaceRequest)
                .addOnSuccessListener { fetchPlaceResponse ->
                    val place = fetchPlaceResponse.place
                    val latLng: LatLng = place.latLng ?: return@addOnSuccessListener
                    val longitude = latLng.longitude
                    val latitude = latLng.latitude
                    Log.logger()
                        .debug("$TAG onItemClick fetchPlace name=${place.name}, longitude=$longitude, latitude=$latitude")
                    gotoLocation(latitude, longitude)
                }.addOnFailureListener { exception ->
                    if (exception is ApiException) {
                        Log.logger()
                            .error("$TAG onItemClick fetchPlace error=${exception}.statusCode")
                    } else {
                        Log.logger().error("$TAG onItemClick fetchPlace error=$exception")
                    }
                }
        } else {
            gotoLocation(searchResult.latitude, searchResult.longitude);
        }
    }

    /**
     * Replaces the incoming override with the configuration of the base context that
     * attachBaseContext wrapped, so the activity keeps that configuration.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        val configuration = overrideConfiguration;
        if (configuration != null) {
            configuration.setTo(baseContext.resources.configuration)
        }
        super.applyOverrideConfiguration(configuration)
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context passes through LocalManageUtil.setLocal before it is attached, and
        // applyOverrideConfiguration later reads its configuration.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase))
    }
}
