/*
 * Mutable product record gathering identity fields, type ids with the current one, bind types,
 * guides, category names, main-device lists, scan and fast-link settings and post-bind display
 * data. Every reference field starts null and isJoin starts at 0, so readers must handle unset
 * values. fastLinkConf reuses the nested type from ProductInfoResponse, which ties this model to
 * that response's shape.
 */
package com.galdarix.uhome.uplus.bind.protocol.model

import com.galdarix.uhome.uplus.bind.asia.data.cloud.ProductInfoResponse

class ProductInfo {
    var productNo: String? = null
    var brand: String? = null
    var model: String? = null
    var barcode: String? = null
    var typeIds: ArrayList<String>? = null
    var currentTypeId: String? = null
    var image1: String? = null
    var image2: String? = null
    var iotFindBindType: String? = null
    var haiGeekConfigBindType: String? = null
    var wifiName: String? = null
    var guideList: List<GuideInfo>? = null
    var appTypeName: String? = null
    var appTypeNameFl: String? = null
    var appTypeCode: String? = null
    var category: String? = null
    /**
     * An Int flag rather than a Boolean, defaulting to 0.
     */
    var isJoin = 0
    var deviceRole: String? = null
    var realList: List<MainDeviceRealInfo>? = null
    var modelList: List<MainDeviceModelInfo>? = null
    /**
     * Holds a single MainDeviceRealInfo, separate from the realList above.
     */
    var readDevice: MainDeviceRealInfo? = null
    var fastLinkConf: List<ProductInfoResponse.Data.FastLinkConf>? = null
    var scanCodeConf: ScanCodeConf? = null
    var proxAuth: String? = null
    var bindSuccess: String? = null
    var bindSuccessImg: String? = null
    var deviceId: String? = null
    /**
     * Output order differs from declaration order: scanCodeConf is printed before fastLinkConf.
     */
    override fun toString(): String {
        return "ProductInfo(productNo=$productNo, brand=$brand, model=$model, barcode=$barcode, typeIds=$typeIds, currentTypeId=$currentTypeId, image1=$image1, image2=$image2, iotFindBindType=$iotFindBindType, haiGeekConfigBindType=$haiGeekConfigBindType, wifiName=$wifiName, guideList=$guideList, appTypeName=$appTypeName, appTypeNameFl=$appTypeNameFl, appTypeCode=$appTypeCode, category=$category, isJoin=$isJoin, deviceRole=$deviceRole, realList=$realList, modelList=$modelList, readDevice=$readDevice, scanCodeConf=$scanCodeConf, fastLinkConf=$fastLinkConf, proxAuth=$proxAuth, bindSuccess=$bindSuccess, bindSuccessImg=$bindSuccessImg, deviceId=$deviceId)"
    }
}
