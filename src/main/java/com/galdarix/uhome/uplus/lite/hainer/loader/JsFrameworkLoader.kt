/*
 * Injects the JS bridge framework into a WebView. A downloaded copy found through
 * DownResourceManager under HainerInjection's jsFileName is preferred, and the asset
 * hainer/jsframework.js is the fallback. When the view is a BridgeWebView, its reporter receives
 * the version used and whether the script was evaluated. The Aegis script is injected after the
 * framework on every load.
 */
package com.galdarix.uhome.uplus.lite.hainer.loader

import android.text.TextUtils
import android.webkit.WebView

import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.lite.hainer.browse.BridgeWebView
import com.galdarix.uhome.uplus.lite.hainer.down.DownResourceManager
import com.galdarix.uhome.uplus.lite.hainer.utils.FileUtil
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.lite.hainer.utils.InjectAegisJs

/**
 * JsFramework 加载类
 */
class JsFrameworkLoader : JsLoader {

    /**
     * Overwritten by getJSFrameworkPathFromUpResource when a download is found, and reset to
     * "local" on fallback.
     */
    private var jsVersion = "local"
    override var isLoaded: Boolean = false
        private set

    override fun load(view: WebView) {
        // Reset so that a reload that finds no script reports false instead of the previous
        // result.
        isLoaded = false

        // 是优先使用 up resource jsframework ，如果没有存在则使用本地包中的 jsframework
        val jsFrameworkPath = getJSFrameworkPathFromUpResource()
        var jsFile: String? = if (!TextUtils.isEmpty(jsFrameworkPath)) {
            FileUtil.readStrByFilePath(jsFrameworkPath)
        } else {
            null
        }

        // Also catches a downloaded file that reads back empty; the version taken from its
        // download info is then replaced by "local".
        if (TextUtils.isEmpty(jsFile)) {
            jsFile = FileUtil.assetFile2Str(view.context, "hainer/jsframework.js")
            jsVersion = "local"
        }

        val mBridgeWebView = view as? BridgeWebView
        val hainerReporter = mBridgeWebView?.containerManager?.messageCenter?.reporter
        hainerReporter?.setJsBridgeVersion(jsVersion)

        if (!TextUtils.isEmpty(jsFile)) {

            jsFile?.let {
                view.evaluateJavascript(it, null)
            }
            // Means only that the script was passed to evaluateJavascript, which runs
            // asynchronously, not that it ran without error.
            isLoaded = true
        }
        InjectAegisJs.injectJs(view)
        HainerLog.logger()?.info("DownResourceManager js加载内容  " + jsFile)
        mBridgeWebView?.containerManager?.messageCenter?.reporter?.setJsBridgeInjected(isLoaded)
    }

    /**
     * Returns the downloaded file's path, or an empty string when none is registered, which load
     * treats as "use the asset".
     */
    private fun getJSFrameworkPathFromUpResource(): String {
        val upResourceInfo = DownResourceManager.getUpResourceInfo(HainerInjection.getInstance().jsFileName)
        if (upResourceInfo != null && upResourceInfo.path != null) {
            println("JS本地路径    ${upResourceInfo.path}")
            jsVersion = upResourceInfo.version
            return upResourceInfo.path
        }
        return ""
    }
}
