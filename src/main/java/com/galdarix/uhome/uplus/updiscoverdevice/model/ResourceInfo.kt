/*
 * Groups a device's resource details into read-only, nullable properties that all default to null,
 * so callers pass only known values; fast-link settings reuse ProductInfoResponse's FastLinkConf
 * type.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.model

import com.galdarix.uhome.uplus.bind.asia.data.cloud.ProductInfoResponse

data class ResourceInfo(
    val appTypeName: String? = null,
    val appTypeNameFl: String? = null,
    val appTypeIcon: String? = null,
    val appTypeCode: String? = null,
    val productCode: String? = null,
    val fastLinkConf: List<ProductInfoResponse.Data.FastLinkConf>? = null,
    val proxAuth: String? = null,
    val brand: String? = null,
    val prodNo: String? = null,
    val model: String? = null,
    val typeId: String? = null,
    val bindSuccess: String? = null,
    val bindSuccessImg: String? = null,
)
