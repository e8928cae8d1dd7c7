package com.galdarix.uhome.seasia.scene.data.domain

/**
 * A place the search found; its position is 0,0 until the place's details are fetched.
 */
class SearchResult(var name: String?, var placeId: String) {
    var longitude: Double = 0.0
    var latitude: Double = 0.0

    override fun toString(): String {
        return "SearchResult(name=$name, placeId=$placeId, longitude=$longitude, latitude=$latitude)"
    }
}
