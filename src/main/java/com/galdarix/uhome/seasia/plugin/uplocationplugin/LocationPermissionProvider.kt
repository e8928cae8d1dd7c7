/*
 * Permission and GPS checks that LocationManager forwards unchanged. A permission request returns
 * an RxJava Observable of the outcome.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin

import android.app.Activity
import io.reactivex.Observable

interface LocationPermissionProvider {
    fun requestLocationPermission(activity: Activity?, immediate: Boolean): Observable<Boolean?>
    fun isPermissionGrated(
        activity: Activity,
        isMarshmallow: Boolean,
        permissions: Array<String>
    ): Boolean

    fun gpsEnabled(activity: Activity): Boolean
}
