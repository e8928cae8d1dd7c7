/*
 * Receives the isLoaded result once JSFrameworkLoadImpl.load has finished an injection.
 */
package com.galdarix.uhome.uplus.lite.hainer.loader

/**
 * 加载结果回调函数
 */
interface JsLoaderResultCallBack {
    fun onResultCallBack(loaded: Boolean)
}
