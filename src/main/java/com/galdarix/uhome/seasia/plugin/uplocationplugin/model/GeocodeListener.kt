/*
 * Callback for geocoding results, where the address list may be null.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin.model

import android.location.Address

interface GeocodeListener {
    fun onGeocodeResult(addresses: List<Address>?)
}
