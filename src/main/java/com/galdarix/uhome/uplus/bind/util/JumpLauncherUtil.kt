/*
 * Flattens a DiscoveryInfo into string parameters for the near-bind guide page, replacing each
 * nullable field it reads with an empty string so that no map value is null.
 */
package com.galdarix.uhome.uplus.bind.util

import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo

/**
 * 生成跳转近场绑定引导页所需的参数
 */

fun createJumpNearBindGuidePageParameter(discoveryInfo: DiscoveryInfo): HashMap<String, String> {
    val mParamMap = HashMap<String, String>()

    // Only the first fast-link entry is read. With a null or empty list the three description keys
    // are left out entirely, so the map holds just productNo, discoveryId and appTypeNameFl.
    if (discoveryInfo.getFastLinkConf() != null && discoveryInfo.getFastLinkConf().size > 0) {
        var defaultDesc = discoveryInfo.getFastLinkConf().get(0).defaultDesc
        if (defaultDesc == null || defaultDesc.isEmpty()) {
            defaultDesc = ""
        }
        mParamMap["defaultDesc"] = defaultDesc

        var proxAuthDesc = discoveryInfo.getFastLinkConf().get(0).proxAuthDesc
        if (proxAuthDesc == null || proxAuthDesc.isEmpty()) {
            proxAuthDesc = ""
        }
        mParamMap["proxAuthDesc"] = proxAuthDesc

        var proxAuthImg = discoveryInfo.getFastLinkConf().get(0).proxAuthImg
        if (proxAuthImg == null || proxAuthImg.isEmpty()) {
            proxAuthImg = ""
        }
        mParamMap["proxAuthImg"] = proxAuthImg
    }

    var productNo = discoveryInfo.getProdNo()

    if (productNo == null || productNo.isEmpty()) {
        productNo = ""
    }
    mParamMap["productNo"] = productNo

    // Unlike the other fields, the device id is copied without an empty-string fallback.
    val discoveryId: String = discoveryInfo.getDeviceId()
    mParamMap["discoveryId"] = discoveryId

    var appTypeNameFl = discoveryInfo.getAppTypeNameFl()
    if (appTypeNameFl == null || appTypeNameFl.isEmpty()) {
        appTypeNameFl = ""
    }
    mParamMap["appTypeNameFl"] = appTypeNameFl

    return mParamMap
}
