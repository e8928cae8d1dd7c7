/*
 * Turns Hainer WebView page lifecycle callbacks into page-trace records and a load-result report.
 * Start, resume, pause and destroy each save a lifecycle event tagged with the page URL and the
 * configured user agent. A status code starts at 200 on each page start. An error callback
 * replaces it with an HTTP-style code, and onPageFinish reports whichever code is current. That
 * code is only correct when onPageStart precedes the error and finish callbacks for the same load.
 */
package com.galdarix.uhome.uplus.lite.hainer.business

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.lite.hainer.loader.PageLifeCicleListener
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.page.trace.PageTraceInjection
import com.galdarix.uhome.uplus.page.trace.model.PageTraceAppEvent
import com.galdarix.uhome.uplus.page.trace.model.PageTraceModel

class HainerPageTrace : PageLifeCicleListener {

    private var url: String? = null
    private var context: Context? = null
    private val DEFAULT_CODE: Int = 200
    /**
     * Holds the status for the current load; onPageStart resets it and onPageError overwrites it.
     */
    private var code: Int = DEFAULT_CODE

    constructor() : super()

    /**
     * Stores the Activity for later trace calls, normalizes the URL once, and initializes page
     * tracing with the application context.
     */
    constructor(context: Activity, url: String?) : this() {
        this.context = context
        this.url = convertPageUrl(url)

        PageTraceInjection.initialize(context.application)
    }

    override fun onPageStart( view: WebView?, url: String?) {
        super.onPageStart(view, url)
        savePageLifeCycle(PageTraceAppEvent.CREATE)
        code = DEFAULT_CODE
    }

    override fun onPageResume() {
        super.onPageResume()
        savePageLifeCycle(PageTraceAppEvent.APPEAR)
    }

    override fun onPagePause() {
        super.onPagePause()
        savePageLifeCycle(PageTraceAppEvent.DISAPPEAR)
    }

    override fun onPageFinish(view: WebView?, url: String?) {
        super.onPageFinish(view, url)
        HainerLog.logger().info("nebula h5PageFinished,statusCode={}", code)
        // A load that had an error still goes through this success report, but with the converted
        // error code, e.g. "408" after a timeout.
        this.reportPageLoadSuccess(code.toString())
    }

    override fun onPageDestory() {
        super.onPageDestory()
        savePageLifeCycle(PageTraceAppEvent.DESTROY)
    }

    override fun onPageError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onPageError(view, errorCode, description, failingUrl)
        code = convertErrorCode(errorCode)
        HainerLog.logger().info("nebula h5PageError,statusCode={}", code)
    }

    /**
     * 保存页面生命周期
     * @param appear
     */
    private fun savePageLifeCycle(appear: PageTraceAppEvent) {
        HainerLog.logger().info("savePageLifeCycle: {},ur: {}, activity: {}", appear.name, this.url, context)
        val pageTrace = PageTraceModel()
        pageTrace.appEvent = appear.type
        pageTrace.url = this.url
        val config = HainerInjection.getInstance().config
        pageTrace.browser = config?.userAgent
        val manager = PageTraceInjection.provideManager()
        // Casts the stored context to Activity for the manager call, so it relies on the
        // Activity-taking constructor having been used.
        manager.savePageLifeCycle(context as Activity, pageTrace)
    }

    /**
     * 将WebView加载的错误码转换到状态码
     * @param errorCode WebView加载过程中的错误码
     * @return 状态码
     */
    private fun convertErrorCode(errorCode: Int): Int {
        HainerLog.logger().warn("convertErrorCode errorCode={}", errorCode)
        // Only four WebView error constants have their own codes, e.g. ERROR_TIMEOUT becomes 408;
        // every other error, such as a host lookup failure, becomes 400.
        when (errorCode) {
            WebViewClient.ERROR_PROXY_AUTHENTICATION ->{
                return 407
            }
            WebViewClient.ERROR_TIMEOUT -> {
                return 408
            }
            WebViewClient.ERROR_FILE_NOT_FOUND -> {
                return 404
            }
            WebViewClient.ERROR_TOO_MANY_REQUESTS -> {
                return 429
            }
            else -> {
                return 400
            }
        }
    }

    /**
     * 上报页面加载成功
     */
    private fun reportPageLoadSuccess(statusCode: String) {
        HainerLog.logger().info("reportPageLoadSuccess, url: {}, activity: {}", this.url, context)
        if (context != null) {
            val activity = context as Activity
            val localClassName = activity.localClassName
            // Reports only when the activity's local class name is exactly "HainerActivity"; any
            // other host activity skips the report.
            if ("HainerActivity" == localClassName) {
                val manager = PageTraceInjection.provideManager()
                manager.reportPageLoadSuccess(activity, this.url, statusCode)
            }
        }
    }

    fun convertPageUrl(url: String?): String? {
        var url = url
        if (url != null) {
            if (url.contains("https://virtual.host.example/")) {
                // Removes every occurrence of the fixed virtual-host prefix, not only a leading
                // one; other URLs and null pass through unchanged.
                url = url.replace("https://virtual.host.example/", "", false)
            }
        }

        return url
    }
}
