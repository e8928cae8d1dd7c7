package com.galdarix.uhome.seasia.scene.data.domain

/**
 * A geofence ready for registration: centre in degrees, radius in metres.
 */
class GeofenceInfo {
    var longitude: Double = 0.0
    var latitude: Double = 0.0
    var radius: Float = 0f

    override fun toString(): String {
        return "GeofenceInfo(longitude=$longitude, latitude=$latitude, radius=$radius)"
    }
}
