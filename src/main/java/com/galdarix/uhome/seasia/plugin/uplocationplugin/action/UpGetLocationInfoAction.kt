/*
 * Answers a one-shot location request. It first checks the device location switch, and then either
 * relies on a permission already granted or requests permission through an Rx stream. Once
 * permission is present it starts LocationManager with one shared callback. The callback turns an
 * UpLocation into a flat JSON object, or maps an error to a no-permission or failure result. Every
 * reply goes through the invoke result helpers of the base class.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin.action

import android.Manifest
import android.app.Activity
import com.galdarix.uhome.seasia.plugin.uplocationplugin.LocationManager
import com.galdarix.uhome.seasia.plugin.uplocationplugin.log.UpLocationLog
import com.galdarix.uhome.seasia.plugin.uplocationplugin.model.UpLocation
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class UpGetLocationInfoAction(pluginPlatform: PluginPlatform?) : UpLocationPluginAction(pluginPlatform) {
    /**
     * Holds the pending permission request so that a later call can cancel it before starting a
     * new one.
     */
    private var permissionDisposable: Disposable? = null


    override fun getAction(): String = ACTION

    override fun execute(pluginUid: String, arguments: JSONObject?, activity: Activity) {
        super.execute(pluginUid, arguments, activity)
        UpLocationLog.logger().debug("UpGetLocationInfoAction execute argument is {}", arguments)

        // With the location switch off, the call ends with code 160002 before any permission
        // check.
        if (!LocationManager.gpsEnabled(activity)) {
            UpLocationLog.logger().debug("gps is not enabled!")
            // 手机定位未开启
            invokeGpsNotEnabledResult()
            return
        }

        // Manual mode is chosen only when arguments exist and "isAutoApply" is false. For example,
        // {"isAutoApply": false} gives true, while {} or null arguments give false, which means
        // automatic mode.
        val manualApply: Boolean = arguments != null && !arguments.optBoolean("isAutoApply", true)
        // Defaults to true, including for null arguments. It is only used in automatic mode, where
        // it is passed to the permission request.
        val immediate: Boolean = arguments == null || arguments.optBoolean("immediate", true)

        if (manualApply) {
            // manual apply
            if (isPermissionGranted(activity)) {
                // Manual mode never prompts for permission. An exception from startLocation
                // becomes the position-fail result instead of propagating.
                try {
                    LocationManager.startLocation(activity, callBack)
                } catch (e: Exception) {
                    invokePositionFailResult()
                    UpLocationLog.logger().error("startLocation err: {}", e.message)
                }
            } else {
                invokeNoPermissionResult()
            }
        } else {
            // automatically apply
            requestPermissionAndLocation(activity, immediate)
        }
    }

    /**
     * request location permission and get location.
     *
     * @param activity  activity
     * @param immediate passed on to the permission request
     */
    private fun requestPermissionAndLocation(activity: Activity, immediate: Boolean) {
        // Disposes an earlier request that is still running, so only the newest request goes on to
        // start location.
        val disposable = permissionDisposable
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }

        // The permission request is subscribed on the computation scheduler and its result is
        // observed on the main thread, where startLocation is then called.
        permissionDisposable = LocationManager.requestLocationPermission(activity, immediate)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ aBoolean ->
                    UpLocationLog.logger().debug("request permission result is {}", aBoolean)
                    // Only true proceeds to locating; false or null gives the no-permission
                    // result.
                    if (aBoolean == true) {
                        LocationManager.startLocation(activity, callBack)
                    } else {
                        invokeNoPermissionResult()
                    }
                }) { throwable ->
                    UpLocationLog.logger().error("request permission error", throwable)
                    // A stream error is reported as missing permission, not as a location failure.
                    invokeNoPermissionResult()
                }
    }


    /**
     * Created as a property initializer during construction, so both the manual and the automatic
     * path share it in every execute call.
     */
    private val callBack: LocationManager.LocationCallBack = object : LocationManager.LocationCallBack {
        override fun onSuccess(upLocation: UpLocation?) {
            try {
                // A null location still yields a success, carrying an empty object.
                invokeSuccessResult(convertLocationToObject(upLocation))
            } catch (e: JSONException) {
                UpLocationLog.logger().error("on success parse json error", e)
                invokePositionFailResult()
            }
        }

        override fun onError(errType: LocationManager.ErrType?) {
            // Only NO_PERMISSION maps to code 160001. Any other error type, and null, becomes the
            // 000001 failure.
            if (errType === LocationManager.ErrType.NO_PERMISSION) {
                invokeNoPermissionResult()
            } else {
                invokePositionFailResult()
            }
        }
    }

    private fun isPermissionGranted(activity: Activity): Boolean {
        // Both coarse and fine location permissions are passed to LocationManager, together with
        // the flag true.
        val requestList: MutableList<String> = ArrayList()
        requestList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        requestList.add(Manifest.permission.ACCESS_FINE_LOCATION)
        return LocationManager.isPermissionGranted(
                activity,
                true, requestList.toTypedArray()
        )
    }

    @Throws(JSONException::class)
    private fun convertLocationToObject(upLocation: UpLocation?): JSONObject {
        // An empty object keeps the success payload a valid JSON object.
        if (upLocation == null) {
            return JSONObject()
        }
        val json = JSONObject()
        // Null text fields are written as "" so that every key is always present, while latitude
        // and longitude are put as they are. Some keys differ from the field names, for example
        // cityCode becomes "citycode" and poiName becomes "POIName".
        json.put("provider", if (upLocation.provider != null) upLocation.provider else "")
        json.put("latitude", upLocation.latitude)
        json.put("longitude", upLocation.longitude)
        json.put("country", if (upLocation.country != null) upLocation.country else "")
        json.put("province", if (upLocation.province != null) upLocation.province else "")
        json.put("city", if (upLocation.city != null) upLocation.city else "")
        json.put("district", if (upLocation.district != null) upLocation.district else "")
        json.put("street", if (upLocation.street != null) upLocation.street else "")
        json.put("number", if (upLocation.number != null) upLocation.number else "")
        json.put("citycode", if (upLocation.cityCode != null) upLocation.cityCode else "")
        json.put("adcode", if (upLocation.adCode != null) upLocation.adCode else "")
        json.put("POIName", if (upLocation.poiName != null) upLocation.poiName else "")
        json.put("AOIName", if (upLocation.aoiName != null) upLocation.aoiName else "")
        json.put("countryCodeISO", if (upLocation.countryCodeISO != null) upLocation.countryCodeISO else "")
        json.put("subProvince", if (upLocation.subProvince != null) upLocation.subProvince else "")
        json.put("name", if (upLocation.name != null) upLocation.name else "")
        return json
    }

    companion object {
        const val ACTION: String = "getLocationForGPS"
    }
}
