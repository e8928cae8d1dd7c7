package com.galdarix.uhome.uplus.lite.hainer.bean

/**
 * 功能开关
 *
 */
class HainerToggle {
    /**
     * 是否在结束页面加载时自动注入页面需要的一些js
     */
    var injectJsOnPageFinish = true

    /**
     * 是否在结束页面加载时自动注入页面需要的一些js依赖的WebView版本限定
     */
    var injectJsOnPageFinishWebViewVersion = 73

    /**
     * 当MimeType为空时，是否使用默认的 js MimeType
     */
    var useJsMimeTypeDefaultWhenEmpty = true
}
