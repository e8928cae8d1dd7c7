/*
 * Declares the four hooks a host supplies to BaseContainerActivity: request headers, the start
 * URL, optional error HTML, and the BridgeWebView it renders into.
 */
package com.galdarix.uhome.uplus.lite.hainer.activity

import com.galdarix.uhome.uplus.lite.hainer.browse.BridgeWebView

interface PageContainer {
    /**
     * 监听并接收页面头信息
     *
     * @return 页面头信息集合
     */
    fun pageHeaders(): Map<String, String>?

    /**
     * 初始化页面url
     */
    fun pageUrl(): String?

    /**
     * 打开页面出错后返回错误页
     *
     * @return 错误页html内容。宿主可以自己设置错误页
     */
    fun pageError(): String?

    /**
     * 获取页面使用的webview
     */
    fun supportedWebView(): BridgeWebView
}
