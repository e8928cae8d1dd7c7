/*
 * Turns a Location into at most one address in the background and passes the list to the listener.
 * The coroutine starts on the main thread, runs the blocking Geocoder lookup on the IO dispatcher,
 * and then returns to the main thread to call the listener.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin.impl

import android.content.Context
import android.location.Geocoder
import android.location.Location
import com.galdarix.uhome.seasia.plugin.uplocationplugin.GeoCodeSearchProvider
import com.galdarix.uhome.seasia.plugin.uplocationplugin.model.GeocodeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GeoCodeProviderImpl : GeoCodeSearchProvider {

    override fun getFromLocationAsyn(context:Context,location: Location, listener: GeocodeListener?) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val addresses = withContext(Dispatchers.IO) {
                    Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)
                }
                listener?.onGeocodeResult(addresses)
            } catch (e: Exception){
                e.printStackTrace()
                listener?.onGeocodeResult(mutableListOf())
            }
        }

    }

}
