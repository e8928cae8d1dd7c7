/*
 * Wraps a JsFrameworkLoader: load injects the framework into the WebView and then tells the
 * optional callback whether injection happened.
 */
package com.galdarix.uhome.uplus.lite.hainer.loader

import android.webkit.WebView

/**
 * JS 加载器实现
 */
class JSFrameworkLoadImpl(jsLoaderResultCallBack: JsLoaderResultCallBack?){

    private val jsLoader: JsLoader = JsFrameworkLoader()

    private val callBack = jsLoaderResultCallBack

    fun load(view: WebView){
        jsLoader.load(view)
        callBack?.onResultCallBack(jsLoader.isLoaded)
    }
}
