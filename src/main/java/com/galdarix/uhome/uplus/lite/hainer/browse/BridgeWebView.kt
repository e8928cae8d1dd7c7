/*
 * Android web view that wires a container page together when constructed. It enables JavaScript
 * and DOM storage, applies the shared settings, creates the page's ContainerPluginManager and
 * exposes one postMessage method to the script. Its own chrome client passes progress, titles,
 * full-screen video and file choosing to optional collaborators. setWebViewClient attaches
 * page-load callbacks to a BridgeWebViewClient, and onDestory must come last, since it clears the
 * listeners and destroys the view.
 */
package com.galdarix.uhome.uplus.lite.hainer.browse

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.galdarix.uhome.uplus.lite.hainer.ContainerPluginManager
import com.galdarix.uhome.uplus.lite.hainer.loader.JSFrameworkLoadImpl
import com.galdarix.uhome.uplus.lite.hainer.loader.JsLoaderResultCallBack
import com.galdarix.uhome.uplus.lite.hainer.loader.PageLifeCicleListener
import com.galdarix.uhome.uplus.lite.hainer.loader.PageLoadCallBack
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.lite.hainer.utils.WebSettingTools
import com.galdarix.uhome.uplus.lite.hainer.view.VideoFullScreen
import com.galdarix.uhome.uplus.lite.hainer.view.progress.ProgressDispatcher
import com.galdarix.uhome.uplus.lite.hainer.view.progress.ProgressView

/**
 * The container's web view: the page's script reaches the plugins through the JavaScript
 * interface [JS_INTERFACE] (`postMessage(json)`), which hands the message to [containerManager];
 * answers and events go back through `AlipayJSBridge._handleMessageFromNative`. It injects the JS
 * framework when a page finishes and tells the page-life listeners about starts, finishes,
 * errors, progress, pause, resume and destroy.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class BridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.webkit.WebView(context, attrs), WebView {

    companion object {
        /**
         * onDestory removes the interface by this same name.
         */
        const val JS_INTERFACE = "HainerBridge"
    }

    /**
     * Listeners are notified in registration order, and registerPageLifeCicleListener refuses
     * duplicates.
     */
    private val lifeCycleListeners = ArrayList<PageLifeCicleListener>()
    private val progressDispatcher = ProgressDispatcher(context)
    /**
     * The three optional collaborators stay null until set. While null, the matching chrome events
     * do nothing, except file choosing, which returns false to the web view.
     */
    private var videoFullScreen: VideoFullScreen? = null
    private var fileChooserListener: OnShowFileChooserListener? = null
    private var titleChangedListener: PageTitleChangedListener? = null

    /**
     * Assigned in init before the JavaScript interface is added, so postMessage always finds it.
     */
    val containerManager: ContainerPluginManager

    init {
        // JavaScript must be on for the bridge and the injected framework to run.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // The shared settings are applied after the two flags, so whatever WebSettingTools sets
        // takes effect.
        WebSettingTools.setting(this)
        containerManager = ContainerPluginManager(context, this)
        addJavascriptInterface(object {
            @JavascriptInterface
            fun postMessage(message: String) {
                // @JavascriptInterface methods run on a web view background thread, not the main
                // thread, so receiveFromJs and the plugins start there. Any exception is caught
                // and logged here.
                try {
                    containerManager.receiveFromJs(message)
                } catch (e: Exception) {
                    HainerLog.logger().error("BridgeWebView postMessage error", e)
                }
            }
        }, JS_INTERFACE)
        // A chrome client set later by other code replaces this one, and with it the progress,
        // title, video and file chooser handling.
        super.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: android.webkit.WebView, newProgress: Int) {
                // Progress goes to the progress view first, then to each listener in registration
                // order.
                progressDispatcher.dispatch(newProgress)
                lifeCycleListeners.forEach { it.onPageProcess(newProgress) }
            }

            override fun onReceivedTitle(view: android.webkit.WebView, title: String?) {
                // A null title is dropped, and the title listener is not called.
                if (title != null) {
                    titleChangedListener?.onPageTitleChanged(title)
                }
            }

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                videoFullScreen?.showVideoFullScreen(view, callback)
            }

            override fun onHideCustomView() {
                videoFullScreen?.hideVideoFullScreen()
            }

            override fun onShowFileChooser(
                webView: android.webkit.WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                return fileChooserListener?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false
            }
        })
        // The property setter calls the overridden setWebViewClient, so the default client gets
        // its page-load callback too.
        webViewClient = BridgeWebViewClient()
    }

    /**
     * Returns the context the view was constructed with.
     */
    override fun getWebContext(): Context = context

    /**
     * A container client gets the page-load callback that injects the framework and tells the
     * page-life listeners.
     */
    override fun setWebViewClient(client: WebViewClient) {
        // Other client types are set as they are and get no load callbacks, so the framework is
        // not injected and listeners hear nothing of page loads.
        if (client is BridgeWebViewClient) {
            client.setPageLoadCallBack(object : PageLoadCallBack {
                override fun loadStart(webView: android.webkit.WebView?, url: String?) {
                    lifeCycleListeners.forEach { it.onPageStart(webView, url) }
                }

                override fun loadFinish(webView: android.webkit.WebView?, url: String?) {
                    // A new loader injects the framework on every finished load, each reload
                    // included. Its result is only logged, and listeners are told right after load
                    // returns.
                    JSFrameworkLoadImpl(object : JsLoaderResultCallBack {
                        override fun onResultCallBack(loaded: Boolean) {
                            HainerLog.logger().info("BridgeWebView js framework loaded={}", loaded)
                        }
                    }).load(this@BridgeWebView)
                    lifeCycleListeners.forEach { it.onPageFinish(webView, url) }
                }

                override fun loadError(webView: android.webkit.WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    lifeCycleListeners.forEach { it.onPageError(webView, errorCode, description, failingUrl) }
                }
            })
        }
        // The client is set in every case, after any callback is attached.
        super.setWebViewClient(client)
    }

    fun setVideoFullScreen(videoFullScreen: VideoFullScreen) {
        this.videoFullScreen = videoFullScreen
    }

    fun setOnShowFileChooserListener(listener: OnShowFileChooserListener) {
        this.fileChooserListener = listener
    }

    fun setPageTitleChangedListener(listener: PageTitleChangedListener) {
        this.titleChangedListener = listener
    }

    fun setProgress(progressView: ProgressView?) {
        progressDispatcher.setProgress(progressView)
    }

    fun registerPageLifeCicleListener(listener: PageLifeCicleListener) {
        // The check uses equals, so a listener added twice is kept once.
        if (!lifeCycleListeners.contains(listener)) {
            lifeCycleListeners.add(listener)
        }
    }

    /** Loads the current page again (after a load error). */
    fun refresh() {
        // After reload, the next finish injects the framework again through loadFinish.
        reload()
    }

    override fun onResume() {
        super.onResume()
        // The web view resumes before listeners hear of it; onPause follows the same order.
        lifeCycleListeners.forEach { it.onPageResume() }
    }

    override fun onPause() {
        super.onPause()
        lifeCycleListeners.forEach { it.onPagePause() }
    }

    /** The page goes: the listeners are told, the view stops and is destroyed. */
    fun onDestory() {
        // Listeners are told first, while the view still works. Then they are dropped, the script
        // loses postMessage, loading stops and the view is destroyed.
        // ContainerPluginManager.onRelease is a separate call.
        lifeCycleListeners.forEach { it.onPageDestory() }
        lifeCycleListeners.clear()
        removeJavascriptInterface(JS_INTERFACE)
        stopLoading()
        destroy()
    }
}
