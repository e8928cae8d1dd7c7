/*
 * Gathers stateless helpers for the scene screens: a login check, keyboard hiding, localized
 * strings, dp conversion, turning a GeofenceBean of strings into a numeric GeofenceInfo, manifest
 * meta-data lookup, system bar styling, and location service and permission checks. The methods
 * share no state and need no particular call order. The public permission check builds a list of
 * permission names and hands it to a private loop. Three helpers catch exceptions and return a
 * fallback value (null, an empty string or false) instead of throwing.
 */
package com.galdarix.uhome.seasia.scene.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ActivityCompat
import com.galdarix.uhome.seasia.scene.data.domain.GeofenceBean
import com.galdarix.uhome.seasia.scene.data.domain.GeofenceInfo
import com.galdarix.uhome.uplanguage.UpLanguageInjection
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection
import com.galdarix.uhome.uplus.foundation.UpUserLoginState
import com.galdarix.uhome.vdn.VirtualDomain

object CommonUtil {

    const val GEOFENCE_SCENE_COMPONENT_ID = "b9d0f334e43a41f0b50cb9f5c92ffa46"
    const val GEOFENCE_SCENE_ARRIVE = "arrive"
    const val GEOFENCE_SCENE_LEAVE = "leave"

    /**
     * The && short-circuit keeps provideUserDomain from being called before the user domain
     * injection is initialized, so an uninitialized domain counts as not logged in.
     */
    fun isLogin(): Boolean {
        return UpUserDomainInjection.isInitialized() &&
                UpUserLoginState.LOGGED_IN == UpUserDomainInjection.provideUserDomain().loginState
    }

    /**
     * Does nothing when the service lookup does not yield an InputMethodManager; the view only
     * supplies the window token.
     */
    fun hideSoftInput(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Looks up key in the scene_native namespace; both arguments must be non-null, since !! throws
     * NullPointerException on null.
     */
    fun localization(key: String?, defaultValue: String?): String {
        return UpLanguageInjection.localization("scene_native", key!!, defaultValue!!)
    }

    fun gotoPermissionSettings() {
        VirtualDomain.getInstance().goToPage("https://app.example/mobileapp/main/appPermission.html")
    }

    /**
     * Multiplies by screen density and rounds to the nearest whole pixel, e.g. 16 dp at density
     * 2.75 gives 44.0, returned as 44, and 10 dp at 1.5 gives 15.
     */
    fun dp2px(context: Context, dpValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        return Math.round(dpValue * scale)
    }

    /**
     * Returns null for a null bean or when any of longitude, latitude or radius is null or empty,
     * because orEmpty maps null to an empty string. For example, the strings 120.5, 30.2 and 200
     * become doubles 120.5 and 30.2 and a radius of 200.0f.
     */
    fun convert(geofenceBean: GeofenceBean?): GeofenceInfo? {
        if (geofenceBean == null) {
            return null
        }
        val longitude: String = geofenceBean.longitude.orEmpty()
        val latitude: String = geofenceBean.latitude.orEmpty()
        val radius: String = geofenceBean.radius.orEmpty()
        if (longitude.isEmpty() || latitude.isEmpty() || radius.isEmpty()) {
            return null
        }
        var geoInfo: GeofenceInfo? = null
        try {
            geoInfo = GeofenceInfo()
            geoInfo.longitude = longitude.toDouble()
            geoInfo.latitude = latitude.toDouble()
            geoInfo.radius = radius.toFloat()
        } catch (e: Exception) {
            // ignore
        }
        return geoInfo
    }

    /**
     * Reads a string from this app's manifest meta-data; a missing key gives the empty default,
     * and any exception during the lookup, such as an app with no meta-data bundle, also gives an
     * empty string.
     */
    fun getMetaString(context: Context, key: String?): String {
        return try {
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            appInfo.metaData.getString(key, "")
        } catch (e: Exception) {
            ""
        }
    }

    fun handleSystemBar(activity: Activity) {
        // Layout extends under the status bar, which is transparent with dark icons
        activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        activity.window.statusBarColor = Color.TRANSPARENT
        // Contrast enforcement is turned off only when both the app's target SDK and the running
        // device are at API 35 or higher, so the system adds no scrim behind the navigation bar.
        if (activity.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            activity.window.isNavigationBarContrastEnforced = false
        }
    }

    /**
     * API 28 and above ask LocationManager directly; older releases read the LOCATION_MODE secure
     * setting, and any exception while reading it is reported as disabled.
     */
    fun isLocationEnabled(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled
        } else {
            try {
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * Background location joins the check only on API 29 and above when needBackground is true, so
     * on older releases needBackground has no effect; every listed permission must be granted.
     */
    fun hasLocationPermission(context: Context, needBackground: Boolean): Boolean {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && needBackground) {
            arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION)
        }
        return hasPermission(context, permissions)
    }

    /**
     * Returns false at the first permission not granted and true once all are granted, which
     * includes an empty array.
     */
    private fun hasPermission(context: Context, permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ActivityCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun gotoLocationSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
