/*
 * Singleton that runs one location request at a time. It gets a fix from the client provider,
 * reverse geocodes it, and sends the first address, as an UpLocation, to every waiting callback.
 * While a request is in flight, a startLocation call only queues its callback. The providers must
 * be set, as UpLocationPluginManager.init does, before any method that dereferences them with !!.
 * Each callback is removed once notified, so it fires at most once per request.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin

import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Location
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.galdarix.uhome.seasia.plugin.uplocationplugin.log.UpLocationLog
import com.galdarix.uhome.seasia.plugin.uplocationplugin.model.GeocodeListener
import com.galdarix.uhome.seasia.plugin.uplocationplugin.model.UpLocation
import io.reactivex.Observable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

object LocationManager : OnSuccessListener<Location>, OnFailureListener, GeocodeListener {

    enum class ErrType {
        /**
         * 权限被禁止
         */
        NO_PERMISSION,

        /**
         * 其他错误
         */
        FAIL
    }

    interface LocationCallBack {
        fun onSuccess(upLocation: UpLocation?)

        fun onError(error: ErrType?)
    }

    /**
     * Injected through the setters below and null until they are called.
     */
    private var clientProvider: LocationClientProvider? = null
    private var geoSearchProvider: GeoCodeSearchProvider? = null
    private var permissionProvider: LocationPermissionProvider? = null
    /**
     * Application context saved by startLocation and used later for geocoding.
     */
    private var context: Context? = null
    /**
     * Copy-on-write, so startLocation can add callbacks while a notify pass is iterating.
     */
    private val callbacks: CopyOnWriteArrayList<LocationCallBack> = CopyOnWriteArrayList()

    fun setClientProvider(clientProvider: LocationClientProvider?) {
        this.clientProvider = clientProvider
    }

    fun setGeoSearchProvider(geoSearchProvider: GeoCodeSearchProvider?) {
        this.geoSearchProvider = geoSearchProvider
    }

    fun setPermissionProvider(permissionProvider: LocationPermissionProvider?) {
        this.permissionProvider = permissionProvider
    }

    /**
     * Throws NullPointerException if no permission provider was set; the two methods below do the
     * same.
     */
    fun gpsEnabled(activity: Activity): Boolean {
        return permissionProvider!!.gpsEnabled(activity)
    }

    fun requestLocationPermission(
        activity: Activity,
        immediate: Boolean
    ): Observable<Boolean?> {
        return permissionProvider!!.requestLocationPermission(activity, immediate)
    }

    fun isPermissionGranted(
        activity: Activity,
        isMarshmallow: Boolean,
        permissions: Array<String>
    ): Boolean {
        return permissionProvider!!.isPermissionGrated(activity, isMarshmallow, permissions)
    }

    /**
     * True from the start of a client request until its first success or failure callback.
     */
    private val isLocating = AtomicBoolean(false)

    @Throws(Exception::class)
    fun startLocation(context: Context, callBack: LocationCallBack) {
        // The callback is added before the gate check, so a caller arriving during an in-flight
        // request receives that request's result.
        callbacks.add(callBack)
        // Only the caller that flips false to true starts the client. Later callers just wait.
        if (isLocating.compareAndSet(false, true)) {
            this.context = context.applicationContext
            try {
                clientProvider!!.startLocation(context.applicationContext, this, this)
            } catch (e: Exception) {
                isLocating.set(false)
                callbacks.remove(callBack)
                throw e
            }
        } else {
            UpLocationLog.logger().debug("startLocation isLocating so add callback and wait locating result")
        }
    }

    override fun onSuccess(location: Location?) {
        // Only the first result clears the gate and destroys the client. The gate clears before
        // geocoding finishes, so a startLocation arriving during geocoding starts a new fix, and
        // its callback also receives the pending geocode result.
        if (isLocating.compareAndSet(true, false)) {
            clientProvider!!.destroyLocation()
        }
        // A null location is treated as a failure.
        if (location != null) {
            getLocationSuccess(location)
        } else {
            getLocationFailure(null)
        }
    }

    override fun onFailure(x: Exception) {
        if (isLocating.compareAndSet(true, false)) {
            clientProvider!!.destroyLocation()
        }
        getLocationFailure(x)
    }

    override fun onGeocodeResult(addresses: List<Address>?) {
        // Only the first address is used. A null or empty list reports FAIL.
        if (addresses != null && !addresses.isEmpty()) {
            UpLocationLog.logger().debug("onGeocodeResult success convertLocation")
            notifySuccess(convertLocation(addresses[0]))
        } else {
            UpLocationLog.logger().error("onGeocodeResult addresses is null or empty")
            notifyError(ErrType.FAIL)
        }
    }

    private fun getLocationSuccess(location: Location) {
        UpLocationLog.logger().debug("getLocationSuccess location={}", location)
        try {
            // Relies on the context saved by startLocation. The result comes back through
            // onGeocodeResult.
            geoSearchProvider!!.getFromLocationAsyn(context!!, location, this)
        } catch (e: Exception) {
            UpLocationLog.logger().error("getLocationSuccess getFromLocationAsyn error=$e")
            notifyError(ErrType.FAIL)
        }
    }

    /**
     * All failures map to FAIL; this class never reports NO_PERMISSION.
     */
    private fun getLocationFailure(e: Exception?) {
        UpLocationLog.logger().error("getLocationFailure error=$e")
        notifyError(ErrType.FAIL)
    }

    fun isLocating(): Boolean {
        return isLocating.get()
    }

    /**
     * Called only with a non-null address from onGeocodeResult. The provider is fixed to "google",
     * and the code and POI fields are set to empty strings.
     */
    private fun convertLocation(address: Address?): UpLocation {
        val upLocation = UpLocation()
        upLocation.provider = "google"
        upLocation.latitude = address!!.latitude
        upLocation.longitude = address.longitude
        upLocation.country = address.countryName
        upLocation.province = address.adminArea
        upLocation.city = address.locality
        upLocation.district = address.subLocality
        upLocation.street = address.thoroughfare
        upLocation.number = address.subThoroughfare
        upLocation.cityCode = ""
        upLocation.adCode = ""
        upLocation.poiName = ""
        upLocation.aoiName = ""
        upLocation.countryCodeISO = address.countryCode
        upLocation.subProvince = address.subAdminArea
        upLocation.name = address.featureName
        return upLocation
    }

    private fun notifySuccess(location: UpLocation) {
        UpLocationLog.logger()
            .debug("notify location success UpLocation is {} size is {}", location, callbacks.size)
        // Snapshot taken first, so callbacks added during iteration are not notified now and stay
        // queued for the next result.
        val notified = callbacks.toList()
        if (notified.size > 0) {
            notified.forEach {
                it.onSuccess(location)
            }
        } else {
            UpLocationLog.logger().debug("notify location success but call back is null!")
        }
        // Notified callbacks are removed afterwards, so each is called at most once per request.
        callbacks.removeAll(notified)
    }

    private fun notifyError(error: ErrType) {
        UpLocationLog.logger()
            .debug("notify location error is {} size is {}", error.name, callbacks.size)
        val notified = callbacks.toList()
        if (notified.size > 0) {
            notified.forEach {
                it.onError(error)
            }
        } else {
            UpLocationLog.logger().debug("notify location error but call back is null!")
        }
        // Removes only the snapshot, for the same reason as on success.
        callbacks.removeAll(notified)
    }
}
