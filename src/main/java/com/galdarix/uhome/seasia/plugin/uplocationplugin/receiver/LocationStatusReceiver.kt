/*
 * Listens for location-provider broadcasts and reports the combined on/off state to
 * LocationStatusManager only when it changes. The constructor reads the GPS and network providers
 * to seed the last known value. Each matching broadcast re-reads both, treats location as on when
 * either is enabled, and notifies only when the result differs from the stored value, then stores
 * the new one.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager

import com.galdarix.uhome.seasia.plugin.uplocationplugin.log.UpLocationLog
import com.galdarix.uhome.seasia.plugin.uplocationplugin.manager.LocationStatusManager

class LocationStatusReceiver(context: Context) : BroadcastReceiver() {

    /**
     * Null until the constructor read succeeds, so if that read throws, the first broadcast always
     * differs and notifies.
     */
    private var locationEnabled: Boolean? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts with another action, or with a null context or intent, are dropped.
        if (context != null && intent != null && intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
            checkAndNotifyLocationStatus(context)
        }
    }

    init {
        try {
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).run {
                val gpsEnabled = getGpsEnabled(this)
                val networkEnabled = getNetworkEnabled(this)
                locationEnabled = gpsEnabled || networkEnabled
                UpLocationLog.logger().debug("LocationStatusReceiver gpsEnabled=$gpsEnabled,networkEnabled=$networkEnabled,locationEnabled=$locationEnabled")
            }
        } catch (e: Exception) {
            UpLocationLog.logger().error("LocationStatusReceiver error=$e")
        }
    }

    private fun checkAndNotifyLocationStatus(context: Context) {
        // Any exception is logged and leaves the stored state and the listeners untouched.
        try {
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).run {
                val gpsEnabled = getGpsEnabled(this)
                val networkEnabled = getNetworkEnabled(this)
                val isEnabled = gpsEnabled || networkEnabled
                UpLocationLog.logger().debug("checkAndNotifyLocationStatus gpsEnabled=$gpsEnabled,networkEnabled=$networkEnabled,isEnabled=$isEnabled")
                // Example: GPS turned off while the network provider stays on gives true, equal to
                // the stored true, so no listener is called.
                if (isEnabled != locationEnabled) {
                    locationEnabled = isEnabled
                    LocationStatusManager.notifyLocationStatusChanged(isEnabled)
                }
            }
        } catch (e: Exception) {
            UpLocationLog.logger().error("checkAndNotifyLocationStatus error=$e")
        }
    }

    private fun getGpsEnabled(locationManager: LocationManager): Boolean {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun getNetworkEnabled(locationManager: LocationManager): Boolean {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
