/*
 * Runs page-load display for a BridgeWebView. It blocks network images while a page loads, shows
 * or hides the sibling view webview_cover, and passes start, finish and error events to an
 * optional PageLoadCallBack. onReceivedError sets errorState, onPageFinished reads it to keep the
 * cover shown, and the next onPageStarted clears it. The cover is found through the WebView's
 * parent, so both must share a ViewGroup.
 */
package com.galdarix.uhome.uplus.lite.hainer.browse

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.lite.hainer.R
import com.galdarix.uhome.uplus.lite.hainer.loader.PageLoadCallBack
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog

/**
 * <p>
 * Hainer Lite Application，BridgeWebView Client
 */
open class BridgeWebViewClient : WebViewClient() {

    /**
     * While this is null, load events are only logged.
     */
    private var pageLoadCallBack: PageLoadCallBack? = null

    /**
     * True from onReceivedError until the next onPageStarted.
     */
    private var errorState = false;

    override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(webView, url, favicon)
        HainerLog.logger()?.info("BridgeWebViewClient onPageStarted")
        val hainerUrlConfigData = HainerInjection.getInstance().hainerUrlConfigData
        val blockNetworkImageDisable =
            hainerUrlConfigData?.exceptionToggle?.settings?.blockNetworkImageDisable
        // Only an explicit false blocks images; a missing config or a null flag leaves the setting
        // unchanged.
        if (blockNetworkImageDisable == false)
            webView.settings.blockNetworkImage = true

        // Cleared here so that an earlier failed load does not keep the cover shown for this load.
        if (errorState) {
            errorState = false
        }
        (webView.parent as? ViewGroup)?.findViewById<ViewGroup>(R.id.webview_cover)?.visibility =
            View.GONE

        pageLoadCallBack?.loadStart(webView, url)
    }

    override fun onPageFinished(webView: WebView, url: String) {
        super.onPageFinished(webView, url)
        HainerLog.logger()?.info("BridgeWebViewClient onPageFinished")
        // Always unblocks images at the end of a load, undoing the block set in onPageStarted.
        webView.settings.blockNetworkImage = false
        if (!webView.settings.loadsImagesAutomatically) {
            webView.settings.blockNetworkImage = false
            webView.settings.loadsImagesAutomatically = true
        }

        (webView.parent as? ViewGroup)?.findViewById<ViewGroup>(R.id.webview_cover)?.visibility =
            if (!errorState) View.GONE else View.VISIBLE

        pageLoadCallBack?.loadFinish(webView, url)
    }

    override fun onReceivedError(
        webView: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        HainerLog.logger()?.error("BridgeWebViewClient onReceivedError failingUrl=${failingUrl},description=${description}")
        errorState = true
        // This client must be attached to a BridgeWebView, otherwise this cast throws
        // ClassCastException.
        val bridgeWebView = webView as BridgeWebView
        bridgeWebView.refresh()
        (bridgeWebView.parent as? ViewGroup)?.findViewById<ViewGroup>(R.id.webview_cover)?.visibility =
            View.VISIBLE

        pageLoadCallBack?.loadError(webView, errorCode, description, failingUrl)
    }

    fun setPageLoadCallBack(pageLoadCallBack: PageLoadCallBack) {
        this.pageLoadCallBack = pageLoadCallBack
    }


}
