/*
 * Asks the fused location provider for one current high-accuracy fix and lets that request be
 * cancelled. startLocation creates the client on first use, makes a new cancellation token for
 * each request and stores the returned task. destroyLocation reads that shared state to cancel a
 * request that is still pending. It then clears all three fields, so the next startLocation builds
 * a new client.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin.impl

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.galdarix.uhome.seasia.plugin.uplocationplugin.LocationClientProvider
import com.galdarix.uhome.seasia.plugin.uplocationplugin.LocationManager
import com.galdarix.uhome.seasia.plugin.uplocationplugin.log.UpLocationLog

class LocationClientProviderImpl : LocationClientProvider {

    private var mLocationClient : FusedLocationProviderClient? = null
    private var cancellationTokenSource: CancellationTokenSource? = null
    private var task : Task<Location?>? = null

    /**
     * The missing-permission lint check is suppressed, and the method checks no permission itself,
     * so callers must already hold location permission.
     */
    @SuppressLint("MissingPermission")
    override fun startLocation(context:Context,successListener : OnSuccessListener<Location>,failureListener : OnFailureListener) {

        if (mLocationClient == null){
            mLocationClient = LocationServices.getFusedLocationProviderClient(context)
        }
        // Each call replaces the token and the task, so destroyLocation can cancel only the most
        // recent request.
        cancellationTokenSource = CancellationTokenSource()
        task = mLocationClient!!.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cancellationTokenSource!!.token)
            .addOnSuccessListener(successListener)
            .addOnFailureListener(failureListener)
    }

    /**
     * The answer comes from LocationManager's state, not from this instance's task field.
     */
    override fun isLocation(): Boolean {
        return LocationManager.isLocating()
    }

    override fun destroyLocation() {
        UpLocationLog.logger().debug("destroyLocation")
        // The token is cancelled only while a request is still pending. A completed task is left
        // alone, but the fields are cleared either way.
        if (cancellationTokenSource!=null && task!=null && task!!.isComplete==false){
            cancellationTokenSource!!.cancel()
        }
        mLocationClient = null
        task = null
        cancellationTokenSource = null
    }


}
