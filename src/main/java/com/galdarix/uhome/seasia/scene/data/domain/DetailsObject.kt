package com.galdarix.uhome.seasia.scene.data.domain

/**
 * What a scene condition refers to; for a location condition its id holds the geofence as JSON
 * (see GeofenceBean).
 */
class DetailsObject {
    var id: String? = null

    override fun toString(): String {
        return "DetailsObject{id='$id'}"
    }
}
