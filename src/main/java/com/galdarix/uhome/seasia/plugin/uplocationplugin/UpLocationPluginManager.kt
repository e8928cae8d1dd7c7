/*
 * Installs the default permission, client and geocoding providers into LocationManager. This must
 * run before any LocationManager call that dereferences a provider.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin

import com.galdarix.uhome.seasia.plugin.uplocationplugin.impl.GeoCodeProviderImpl
import com.galdarix.uhome.seasia.plugin.uplocationplugin.impl.LocationClientProviderImpl
import com.galdarix.uhome.seasia.plugin.uplocationplugin.impl.LocationPermissionProviderImpl
import java.util.concurrent.atomic.AtomicBoolean

object UpLocationPluginManager {
    private val isInit: AtomicBoolean = AtomicBoolean(false)
    fun init() {
        // compareAndSet makes repeated or concurrent init calls install the providers only once.
        // Direct setter calls can still replace them later.
        if (isInit.compareAndSet(false, true)) {
            LocationManager.setPermissionProvider(LocationPermissionProviderImpl())
            LocationManager.setClientProvider(LocationClientProviderImpl())
            LocationManager.setGeoSearchProvider(GeoCodeProviderImpl())
        }
    }
}
