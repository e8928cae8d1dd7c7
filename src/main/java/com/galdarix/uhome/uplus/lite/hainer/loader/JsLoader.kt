/*
 * Contract for injecting a script into a WebView, with isLoaded telling whether the last load did
 * so.
 */
package com.galdarix.uhome.uplus.lite.hainer.loader

import android.webkit.WebView

/**
 * JS加载器
 */
interface JsLoader {
    /**
     * 加载页面
     */
    fun load(view: WebView)

    val isLoaded: Boolean
}
