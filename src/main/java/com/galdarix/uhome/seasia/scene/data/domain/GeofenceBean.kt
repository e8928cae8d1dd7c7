package com.galdarix.uhome.seasia.scene.data.domain

/**
 * A geofence as a scene stores it: centre and radius (metres) as text.
 */
class GeofenceBean {
    var longitude: String? = null
    var latitude: String? = null
    var radius: String? = null

    override fun toString(): String {
        return "GeofenceBean(longitude=$longitude, latitude=$latitude, radius=$radius)"
    }
}
