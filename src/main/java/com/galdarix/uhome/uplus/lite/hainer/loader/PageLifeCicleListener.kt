/*
 * Base listener with empty default bodies for page lifecycle, load and progress events. Subclasses
 * override only the events they need.
 */
package com.galdarix.uhome.uplus.lite.hainer.loader

import android.webkit.WebView

/**
 * 页面生命周期监听
 */
abstract class PageLifeCicleListener {
    public open fun onPageDestory() {}
    public open fun onPagePause() {}
    public open fun onPageResume() {}
    public open fun onPageStart(view: WebView?, url: String?) {}
    public open fun onPageFinish(view: WebView?, url: String?) {}
    public open fun onPageError(view: WebView?, errorCode:Int, description:String?, failingUrl:String?) {}
    public open fun onPageProcess(process:Int){}
}
