package com.galdarix.uhome.seasia.plugin.uplocationplugin.model

/**
 * A located place as the location plugin reports it: the point and its address parts (from the
 * geocoder; "google" as provider).
 */
class UpLocation {
    var provider: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var country: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var street: String? = null
    var number: String? = null
    var cityCode: String? = null
    var adCode: String? = null
    var poiName: String? = null
    var aoiName: String? = null
    var countryCodeISO: String? = null
    var subProvince: String? = null
    var name: String? = null

    override fun toString(): String {
        return "UpLocation(provider=$provider, latitude=$latitude, longitude=$longitude, country=$country, " +
                "province=$province, city=$city, district=$district, name=$name)"
    }
}
