/*
 * Checks whether location providers are switched on and whether location permission is held, and
 * starts a permission request. The check methods read the system LocationManager and ContextCompat
 * directly and keep no state. requestLocationPermission asks for both coarse and fine location
 * through PermissionManager and returns its observable, subscribed on the main thread.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin.impl

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.galdarix.uhome.seasia.plugin.uplocationplugin.LocationPermissionProvider
import com.galdarix.uhome.uppermission.PermissionManager
import com.galdarix.uhome.uppermission.util.NativeConvertUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class LocationPermissionProviderImpl : LocationPermissionProvider {

    override fun gpsEnabled(activity: Activity): Boolean {

        val lm: LocationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnable = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Either provider is enough. For example, GPS off with network location on still returns
        // true.
        return if (gpsEnable || networkEnable) {
            true
        } else {
            false
        }

    }

    override fun isPermissionGrated(activity : Activity, isMarshmallow : Boolean, permissions : Array<String>) : Boolean{

        // true as soon as any one of the given permissions is granted
        var needPermission : Boolean = false
        for (permission in permissions){
            if (ContextCompat.checkSelfPermission(activity, permission) == PERMISSION_GRANTED){
                needPermission = true
                break
            }
        }
        // When isMarshmallow is false, the loop's result is ignored and the method returns true.
        // When isMarshmallow is true and none of the permissions is granted, it returns false.
        if (!isMarshmallow || needPermission) {
            return true
        }
        return false
    }

    override fun requestLocationPermission(activity : Activity?,immediate: Boolean): Observable<Boolean?> {

        // Both permissions are always requested together, whichever one the caller needs.
        val permissions =  arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

        return PermissionManager.getInstance().requestObserverPermission(activity, NativeConvertUtil.getPermissionSet(permissions), immediate)
            .subscribeOn(AndroidSchedulers.mainThread());
    }

}
