/*
 * Reports whether the GPS provider is enabled to a callback each time location providers change.
 */
package com.galdarix.uhome.uplus.bind.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager

class GpsStatusReceiver(private val onGpsStatusChanged: (Boolean) -> Unit) : BroadcastReceiver() {

    companion object {
        var GPS_RECEIVER_ACTION = "android.location.PROVIDERS_CHANGED"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == GPS_RECEIVER_ACTION) {
            context?.let {
                val locationManager = it.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // The broadcast does not say which provider changed, so the GPS state is read
                // fresh from LocationManager and passed on even when only another provider
                // toggled.
                val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                onGpsStatusChanged(isGpsEnabled)
            }

        }
    }
}
