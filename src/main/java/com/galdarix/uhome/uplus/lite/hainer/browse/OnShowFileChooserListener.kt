/*
 * Lets a caller take over WebView file selection. The parameters match
 * WebChromeClient.onShowFileChooser, and any of them may be null.
 */
package com.galdarix.uhome.uplus.lite.hainer.browse

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface OnShowFileChooserListener {

    /**
     * 支持文件选择
     */
    fun onShowFileChooser(webView: WebView?, fileChooser: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean

}
