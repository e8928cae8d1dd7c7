package com.galdarix.uhome.uplus.bind.presentation.wifi

/**
 * NONE means no state has been decided yet. Each other value names one condition.
 */
enum class WifiInfoState() {
    NONE, //无状态
    NO_LOCATION_PERMISSION,  //无位置信息权限
    NO_LOCATION_ENABLE, //位置信息开关关闭
    NO_WIFI_ENABLE, //Wi-Fi开关关闭
    WIFI_IS_5G,   //当前为5G Wi-Fi
    WIFI_IS_NO_PW, //当前为无密码Wi-Fi
    WIFI_IS_HOTSPOT,  //当前为热点
    WIFI_PW_ILLEGAL,  //当前Wi-Fi密码不合法
    WIFI_LEGAL, //当前Wi-Fi合法
}
