/*
 * Reverse geocoding contract: turn a Location into addresses delivered to the listener, or throw,
 * which LocationManager reports as FAIL.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin

import android.content.Context
import android.location.Location
import com.galdarix.uhome.seasia.plugin.uplocationplugin.model.GeocodeListener

interface GeoCodeSearchProvider {
    @Throws(Exception::class)
    fun getFromLocationAsyn(context: Context, location: Location, listener: GeocodeListener?)
}
