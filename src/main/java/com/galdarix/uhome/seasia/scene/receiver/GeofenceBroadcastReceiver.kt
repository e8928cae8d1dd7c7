/*
 * Turns geofence broadcasts from Play services location into scene trigger requests. onReceive
 * drops null or failed events and any transition other than enter or exit. It then runs each
 * triggering geofence's request id through canTrigger and passes the accepted ids' parts to
 * triggerGeofenceScene. A request id is colon-separated: scene id, then trigger type ("arrive" or
 * "leave"), then an optional device type. The repository call runs on the io scheduler, and its
 * outcome is only logged on the main thread.
 */
package com.galdarix.uhome.seasia.scene.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.galdarix.uhome.seasia.scene.data.SceneRepository
import com.galdarix.uhome.seasia.scene.log.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GeofenceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.logger().debug("${TAG} onReceive intent=${intent}, action=${intent.action}")
        // fromIntent yields null when the intent carries no geofencing data, so a stray broadcast
        // stops here.
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        if (geofencingEvent == null) {
            Log.logger().debug("${TAG} onReceive geofencingEvent is null")
            return
        }
        if (geofencingEvent.hasError()) {
            val errorCode = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode)
            Log.logger().debug("${TAG} onReceive geofencingEvent hasError=${errorCode}")
            return
        }
        val geofenceTransition = geofencingEvent.geofenceTransition
        Log.logger().debug("${TAG} onReceive transition=${geofenceTransition}")
        // Dwell and any other transition value fall through and do nothing.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
            || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT
        ) {
            val geofenceList = geofencingEvent.triggeringGeofences
            if (geofenceList.isNullOrEmpty()) {
                Log.logger().debug("${TAG} onReceive geofenceList is empty")
                return
            }
            for (geofence in geofenceList) {
                val requestId = geofence.requestId
                // A geofence whose id type does not match the transition is skipped, while the
                // other geofences in the same event are still processed.
                val flag = canTrigger(requestId, geofenceTransition)
                if (!flag) {
                    continue
                }
                // canTrigger has already ensured at least two non-empty parts. For example,
                // "12:arrive:lock" gives scene "12" and device "lock", while "12:arrive" gives an
                // empty device type.
                val array = requestId.split(":")
                val sceneId = array[0]
                val deviceType = if(array.size > 2) array[2] else ""
                triggerGeofenceScene(sceneId, deviceType)
            }
        }
    }

    /**
     * True only when the id splits into at least two parts, the first two are non-empty, and the
     * type matches the transition: ENTER needs "arrive" and EXIT needs "leave". For example,
     * "12:leave" on ENTER is false, and "12" alone is false.
     */
    private fun canTrigger(requestId: String, transition: Int): Boolean {
        Log.logger().debug("${TAG} canTrigger requestId=${requestId}, transition=${transition}")
        val array = requestId.split(":")
        if (array.size < 2) {
            return false
        }
        val sceneId = array[0]
        val triggerType = array[1]
        if (sceneId.isEmpty() || triggerType.isEmpty()) {
            return false
        }
        return (Geofence.GEOFENCE_TRANSITION_ENTER == transition && "arrive" == triggerType)
                || (Geofence.GEOFENCE_TRANSITION_EXIT == transition && "leave" == triggerType)
    }

    private fun triggerGeofenceScene(sceneId: String, deviceType: String) {
        Log.logger().debug("${TAG} triggerGeofenceScene sceneId=${sceneId}, deviceType=${deviceType}")
        // onReceive returns before this request completes. A failure is only logged, so it is
        // neither retried nor reported back.
        SceneRepository.triggerGeofenceScene(sceneId, deviceType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { response ->
                Log.logger().debug("${TAG} triggerGeofenceScene response=${response}")
            },
            { throwable ->
                Log.logger().error("${TAG} triggerGeofenceScene error=${throwable}")
            }
        )
    }

    companion object {

        private const val TAG = "GeofenceBroadcastReceiver"
    }
}
