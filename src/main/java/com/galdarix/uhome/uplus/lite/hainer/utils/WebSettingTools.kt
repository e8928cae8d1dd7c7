/*
 * Configures a WebView's settings and appends a configured user-agent suffix when the current UA
 * lacks it. On that append it caches the new UA and the Chrome version parsed from it in memory
 * storage, then reloads the Hainer toggle from function config. The public getters read those
 * cached versions back and return 0 or empty when nothing was stored. setting calls updateUa
 * first. So the cached versions exist only after a WebView has been set up while a config UA is
 * present. hainerToggle is shared mutable state that is refreshed only when the UA changes.
 */
package com.galdarix.uhome.uplus.lite.hainer.utils

import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.google.gson.Gson
import com.galdarix.uhome.upconfig.UpConfigManager
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.lite.hainer.bean.HainerToggle
import com.galdarix.uhome.uplus.storage.UpStorageInjection

object WebSettingTools {
    // 页面加载完成时注入js所需的webView内核主版本
    const val INJECT_JS_ON_PAGE_FINISH_WEB_VIEW_VERSION = 73


    /**
     * 配置WebView属性
     * @param webView  要配置属性的WebView
     */
    fun setting(webView: WebView) {
        val webSettings = webView.settings
        updateUa(webSettings)

        // 垂直滚动条隐藏
        webView.isVerticalScrollBarEnabled = false
        // 水平滚动条隐藏
        webView.isHorizontalScrollBarEnabled = false
        // 开启DOM存储
        webView.settings.domStorageEnabled = true
        //允许HTTPS页面加载HTTP内容
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        // This call is static, so the debug flag applies to every WebView in the process, not just
        // this one.
        WebView.setWebContentsDebuggingEnabled(HainerInjection.getInstance().isDebugEnable())
        // Third-party cookies are refused for this WebView only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false)

        webSettings.savePassword = false
        //允许混合内容
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // 是否允许缩放
        webSettings.setSupportZoom(false)
        webSettings.useWideViewPort = true
        // 缩小内容以适应屏幕宽度
        webSettings.loadWithOverviewMode = true
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // 允许自动干活（播放视频等）,  启动JavaScript支持
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.javaScriptEnabled = true
        //它支持缩放，默认为true。是下面那个的前提，
        webSettings.setSupportZoom(true)
        // 设置可以使用内置的缩放控件
        webSettings.builtInZoomControls = true
        // 隐藏原生的缩放控件
        webSettings.displayZoomControls = false
        webSettings.useWideViewPort = true
        // 是否自适应屏幕
        webSettings.loadWithOverviewMode = true
        //设置布局适应屏幕
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN //单列
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.setEnableSmoothTransition(true)
        // Loads bypass the HTTP cache and fetch from the network.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        // Optional URL config; when it is null, the scrollbar state set above stands.
        val hainerUrlConfigData = HainerInjection.getInstance().hainerUrlConfigData
        if (hainerUrlConfigData != null && hainerUrlConfigData.disableVerticalTrack == true) {
            webView.isVerticalScrollBarEnabled = false
        }
    }

    /**
     * Stays null until updateUa appends a config UA and the toggle JSON parses; a failed parse
     * keeps the previous value.
     */
    var hainerToggle: HainerToggle? = null

    /**
     * Reads the main version cached by updateUa. An empty or missing entry gives 0, and a
     * non-numeric value throws inside the try and also gives 0. For example, a stored "96" returns
     * 96.
     */
    fun getWebViewMainVersion(): Int {
        try {
            val webViewMainVersion: String? =
                UpStorageInjection.getStorage().getMemoryString("hainer_web_view_main_version", "")
            return if (webViewMainVersion.isNullOrEmpty()) 0 else webViewMainVersion.toInt()
        } catch (e: Exception) {
        }
        return 0
    }

    /**
     * Returns the full Chrome version cached by updateUa, or empty when none was stored.
     */
    fun getWebViewVersion(): String {
        try {
            val webViewVersion: String? =
                UpStorageInjection.getStorage().getMemoryString("hainer_web_view_version", "")
            return if (!webViewVersion.isNullOrEmpty()) webViewVersion else ""
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * Returns early and leaves hainerToggle unchanged when no "Hainer" toggle is configured; a
     * JSON that Gson cannot map is swallowed the same way.
     */
    private fun updateHainerToggle() {
        // toggle
        val json = UpConfigManager.getInstance().optFunctionToggle("Hainer")
            ?: return
        try {
            hainerToggle = Gson().fromJson<HainerToggle>(json.toString(), HainerToggle::class.java)
        } catch (e: Exception) {
        }
    }


    /**
     * The config UA is appended with no separator, and only when the current UA does not already
     * contain it, so repeated calls do not append it twice. Version caching and the toggle refresh
     * happen only on that branch.
     */
    fun updateUa(webSettings: WebSettings){
        // 设置ua字段,并将ua字段缓存
        val ua = webSettings.userAgentString
        val configUa = HainerInjection.getInstance().config?.userAgent
        HainerLog.logger().info("Hainer origin ua = $ua")
        HainerLog.logger().info("Hainer origin configUa = $configUa")
        if ((configUa != null) && (!ua.contains(configUa))) {
            webSettings.userAgentString = StringBuilder().append(ua).append(configUa).toString()
            UpStorageInjection.getStorage()
                .putMemoryString("hainer_user_agent", webSettings.userAgentString)
            // Resolves to the private String overload, which parses the new UA rather than reading
            // storage.
            val webViewVersion = getWebViewMainVersion(webSettings.userAgentString)
            UpStorageInjection.getStorage()
                .putMemoryString("hainer_web_view_main_version", webViewVersion)
            val webViewSubVersion = getWebViewVersion(webSettings.userAgentString)
            UpStorageInjection.getStorage()
                .putMemoryString("hainer_web_view_version", webViewSubVersion)
            HainerLog.logger()
                .info(
                    "Hainer webViewVersion=" + webViewSubVersion + " update ua = " + webSettings.userAgentString
                )

            updateHainerToggle()
        }
    }

    /**
     * Takes the token after "Chrome/" and keeps the part before the first dot, so
     * "Chrome/96.0.4664.104" gives "96". A token with no dot makes indexOf return -1, substring
     * throws, and the catch returns empty; a UA with no Chrome token also gives empty.
     */
    private fun getWebViewMainVersion(ua: String): String {
        try {
            var webViewVersion = ""
            val temp = ua.split(" ")
            for (item in temp) {
                if (item.startsWith("Chrome/")) {
                    webViewVersion = item.substring("Chrome/".length)
                    break
                }
            }
            if (webViewVersion.isNotEmpty()) {
                webViewVersion = webViewVersion.substring(0, webViewVersion.indexOf("."))
            }
            return webViewVersion
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * Uses the same token search but returns the whole version, such as "96.0.4664.104", or empty
     * when no Chrome token exists.
     */
    private fun getWebViewVersion(ua: String): String {
        return try {
            var webViewVersion = ""
            val temp = ua.split(" ")
            for (item in temp) {
                if (item.startsWith("Chrome/")) {
                    webViewVersion = item.substring("Chrome/".length)
                    break
                }
            }
            webViewVersion
        } catch (e: Exception) {
            ""
        }

    }
}
