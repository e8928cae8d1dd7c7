/*
 * Category entry holding icon, name, code, Fl name and Wi-Fi name; every field is nullable.
 */
package com.galdarix.uhome.uplus.bind.protocol.model

class HotNameInfo {
    var appTypeIcon //品类图标
            : String? = null
    var appTypeName //品类名称
            : String? = null
    var appTypeCode //品类code
            : String? = null
    var wifiName //绑定设备wifi名称填写
            : String? = null
    var appTypeNameFl //品类名称
            : String? = null
    /**
     * Lists all five fields for logging; unset fields print as the text null.
     */
    override fun toString(): String {
        return "HotNameInfo(appTypeIcon=$appTypeIcon, appTypeName=$appTypeName, appTypeCode=$appTypeCode, wifiName=$wifiName, appTypeNameFl=$appTypeNameFl)"
    }
}
