/*
 * Callback for the start, finish and error of a WebView page load, with the same arguments as the
 * matching PageLifeCicleListener methods.
 */
package com.galdarix.uhome.uplus.lite.hainer.loader

import android.webkit.WebView

/**
 * webViewClient辅助类
 */
interface PageLoadCallBack {
    fun loadStart(webView: WebView?, url: String?)
    fun loadFinish(webView: WebView?, url: String?)
    fun loadError(webView: WebView?, errorCode:Int, description:String?, failingUrl:String?)
}
