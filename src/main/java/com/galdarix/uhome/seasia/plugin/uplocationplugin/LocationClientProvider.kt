/*
 * Contract for the location source that LocationManager drives. Results arrive through the two
 * listeners, and LocationManager calls destroyLocation after the first of them.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin

import android.content.Context
import android.location.Location
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

interface LocationClientProvider {
    @Throws(Exception::class)
    fun startLocation(
        context: Context,
        successListener: OnSuccessListener<Location>,
        failureListener: OnFailureListener
    )

    fun destroyLocation()

    fun isLocation(): Boolean
}
