package com.galdarix.uhome.uplus.lite.hainer.bean

/**
 * 远程配置-用于重新设定 Hainer 的配置
 *
 */
class HainerConfigData {
    /**  是否使用浅色状态栏  */
    var isLightStatusBar = false
    /** userAgent  */
    var userAgent: String? = null
    /**  自定义错误页面名称  */
    var errorPageFileName: String? = null
    /**  自定义无导航的错误页面名称  */
    var errorNoNaviPageFileName: String? = null

    /**  自定义 WebView 背景色  */
    var webViewBackgroundColor: String? = null
}
