package com.galdarix.uhome.uplus.rust.userdomain.model

/**
 * 用户详细地址
 * @property countryCode String?
 * @property province String 省，省或直辖市名
 * @property town String?
 * @property line2 String?
 * @property postcode String?
 * @property townId String?
 *
 */
data class Address(
    val city: String,
    val cityId: String,
    val countryCode: String?,
    val district: String,
    val districtId: String,
    val line1: String,
    val line2: String?,
    val postcode: String?,
    val province: String,
    val provinceId: String,
    val town: String?,
    val townId: String?
)
