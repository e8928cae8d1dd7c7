package com.galdarix.uhome.uplus.lite.hainer.browse

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.lite.hainer.utils.H5UrlHelper
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.lite.hainer.utils.UrlUtil
import com.galdarix.uhome.uplus.lite.hainer.utils.WebSettingTools
import com.galdarix.uhome.uplus.resource.UpResourceInjection
import com.galdarix.uhome.uplus.resource.domain.UpResourceType

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.URL
import java.net.URLDecoder
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONObject

/**
 * Subclasses decide how the insecure page is shown, how rejected URLs are traced and which extra
 * headers a navigation carries; this class only decides when each is needed.
 */
abstract class AbsWebViewClient : BridgeWebViewClient() {

    //默认正则匹配：http | https | file（本地）
    //data（图片base64）| about(beforeunload) | javascript(js)  匹配
    private val acceptedUriSchema by lazy {
        Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:data|about|javascript):)(.*)")
    }

    /**
     * Handles the request-object overload. Virtual host URLs return early, before the HTTP and
     * blacklist checks, with a wrapper that only changes the URL and forwards every other field of
     * the original request.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        if (url != null) {
            if (url.startsWith("https://virtual.host.example/")) {
                return super.shouldInterceptRequest(view, object : WebResourceRequest {
                    // The virtual host prefix is removed before purifyUrl runs, so the parent
                    // client sees the bare local address rather than the virtual one.
                    override fun getUrl(): Uri =
                        Uri.parse(url.replace("https://virtual.host.example/", "").let { H5UrlHelper.purifyUrl(it) })

                    override fun isForMainFrame(): Boolean = request.isForMainFrame

                    override fun isRedirect(): Boolean = request.isRedirect

                    override fun hasGesture(): Boolean = request.hasGesture()

                    override fun getMethod(): String = request.method

                    override fun getRequestHeaders(): Map<String, String> = request.requestHeaders
                })
            }
            // The plain HTTP check comes before the blacklist check, so an HTTP URL that is
            // disabled is traced as an HTTP resource, not as a blacklist hit.
            if (UrlUtil.isHttpScheme(url)) {
                val canLoadHttp = UrlUtil.isLoadHttpPageEnabled(url)
                HainerLog.logger().error("shouldInterceptRequest canLoadHttp={}", canLoadHttp)
                if (!canLoadHttp) {
                    return createFailedResponse(url, false)
                }
            }
        }
        return shouldInterceptRequestExtend(view, request)
    }

    /**
     * Second stage of the request-object path: it only rejects blacklisted URLs and otherwise
     * defers to the parent client.
     */
    private fun shouldInterceptRequestExtend(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        val url = request.url.toString()
        if (UrlUtil.isBlackUrl(url)) {
            HainerLog.logger().error("shouldInterceptRequestExtend isBlackUrl= true, url={}", url)
            return createFailedResponse(url, true)
        }
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * String overload that reads local resources itself instead of delegating. Each failure while
     * opening or typing a resource ends in an empty 404 built by createFailedResponseForLocalRes.
     */
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        // 拦截本地资源请求
        if (url.startsWith("https://virtual.host.example/") || url.startsWith("file:///")) {
            var resUrl: String
            try {
                resUrl = url.replace("https://virtual.host.example/", "")
            } catch (exception: Exception) {
                exception.printStackTrace()
                reportException(view, url, exception)
                HainerLog.logger().error("shouldInterceptRequest Exception", exception)
                return createFailedResponseForLocalRes(url)
            }
            try {
                resUrl = H5UrlHelper.purifyUrl(resUrl)
                val inputStream: InputStream?
                if (!isAssertUrl(resUrl)) {
                    inputStream = getInputStream(view, resUrl)
                } else {
                    val path = resUrl.substring(resUrl.lastIndexOf("android_asset/") + 14)
                    resUrl = path
                    try {
                        inputStream = view.context.resources.assets.open(path)
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        reportException(view, path, exception)
                        HainerLog.logger().error("shouldInterceptRequest Exception", exception)
                        return createFailedResponseForLocalRes(url)
                    }
                }
                var mimeType: String? = null
                // The suffix is whatever follows the last dot. With no dot, lastIndexOf gives -1
                // and the whole string is used, so the MIME lookup will usually fail.
                val suffix = resUrl.substring(resUrl.lastIndexOf(".") + 1)
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix)?.let { mimeType = it }
                // A "js" suffix (any case) that MimeTypeMap cannot type falls back to
                // application/javascript unless a toggle exists and turns this off; a missing
                // toggle counts as on.
                if (mimeType.isNullOrEmpty() && "js".equals(suffix, true)) {
                    val hainerToggle = WebSettingTools.hainerToggle
                    if (hainerToggle == null || hainerToggle.useJsMimeTypeDefaultWhenEmpty) {
                        mimeType = "application/javascript"
                    }
                }

                // These headers let pages on another origin read the locally served file.
                val responseHeaders = HashMap<String, String>()
                responseHeaders["Access-Control-Allow-Origin"] = "*"
                responseHeaders["Access-Control-Allow-Headers"] = "Content-Type"
                // The stream is passed as is, even when getInputStream returned null because the
                // file was missing or outside the resource directory.
                return WebResourceResponse(
                    mimeType,
                    "",
                    SUCCESS_CODE,
                    "ok",
                    responseHeaders,
                    inputStream
                )
            } catch (exception: Exception) {
                exception.printStackTrace()
                reportException(view, resUrl, exception)
                HainerLog.logger().error("shouldInterceptRequest Exception", exception)
                return createFailedResponseForLocalRes(url)
            }
        }
        return shouldInterceptRequestExtent(view, url)
    }

    /**
     * Same order as the request-object path: a disabled HTTP URL is rejected before the blacklist
     * is consulted.
     */
    private fun shouldInterceptRequestExtent(view: WebView, url: String): WebResourceResponse? {
        val canLoadHttp = UrlUtil.isLoadHttpPageEnabled(url)
        if (UrlUtil.isHttpScheme(url) && !canLoadHttp) {
            HainerLog.logger().error("shouldInterceptRequestExtent canLoadHttp={}", canLoadHttp)
            return createFailedResponse(url, false)
        }
        if (UrlUtil.isBlackUrl(url)) {
            HainerLog.logger().error("shouldInterceptRequestExtent isBlackUrl= true, url={}", url)
            return createFailedResponse(url, true)
        }
        return super.shouldInterceptRequest(view, url)
    }

    /**
     * 本地资源加载失败
     */
    private fun createFailedResponseForLocalRes(url: String): WebResourceResponse {
        HainerLog.logger().error("shouldInterceptRequest createFailedResponseForLocalRes url={}", url)
        // Gives an empty body with a MIME type guessed from the URL suffix and a 404 status, so
        // the page sees a failed load instead of a hang.
        val input: InputStream = ByteArrayInputStream("".toByteArray())
        val path = H5UrlHelper.purifyUrl(url)
        val suffix = path.substring(path.lastIndexOf(".") + 1)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix)
        val response = WebResourceResponse(mimeType, "UTF-8", input)
        response?.setStatusCodeAndReasonPhrase(
            NOT_FOUND_CODE, "File_Not_Found"
        )
        response?.responseHeaders = emptyMap()
        return response!!
    }

    /**
     * 生成一个403的错误
     */
    private fun createFailedResponse(url: String, isBlackUrl: Boolean = false): WebResourceResponse {
        // The trace type tells the two 403 causes apart: a blacklist hit or a disabled HTTP
        // resource.
        traceInsecureUrl(if (isBlackUrl) "h5_safe_https_blacklist" else "h5_safe_http_resource", url)
        HainerLog.logger().error("shouldInterceptRequest isBlackUrl = $isBlackUrl,createFailedResponse url={}", url)//返回403
        val input: InputStream = ByteArrayInputStream("".toByteArray())
        val path = H5UrlHelper.purifyUrl(url)
        val suffix = path.substring(path.lastIndexOf(".") + 1)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix)
        val response = WebResourceResponse(mimeType, "UTF-8", input)
        response?.setStatusCodeAndReasonPhrase(FORBIDDEN_CODE, "ContainerForbidden")
        response?.responseHeaders = emptyMap()
        return response!!
    }

    /**
     * A non-null map makes shouldOverrideUrlLoadingExtend reload the URL with these headers; null
     * leaves navigation to the parent client.
     */
    abstract fun onPageHeaders(url: String?): Map<String, String>?
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // A disabled HTTP page is traced, replaced by the insecure page and consumed, so the
        // WebView never loads it.
        if (UrlUtil.isHttpScheme(url) && !UrlUtil.isLoadHttpPageEnabled(url)) {
            traceInsecureUrl("h5_safe_http_page", url)
            HainerLog.logger().error("shouldOverrideUrlLoading isHttpScheme redirect to insecure, url={}", url)
            loadInsecurePage()
            return true
        }
        // Blacklisted navigations are always consumed; the tip page appears only when
        // UrlUtil.isLoadTipPageForBlackList allows it, otherwise the click just does nothing.
        if (UrlUtil.isBlackUrl(url)) {
            HainerLog.logger().error("shouldOverrideUrlLoading isBlackUrl, url={}", url)
            if (UrlUtil.isLoadTipPageForBlackList()) {
                traceInsecureUrl("h5_safe_https_blacklist", url)
                HainerLog.logger().error("shouldOverrideUrlLoading isLoadTipPageForBlackList redirect to insecure, url={}", url)
                loadInsecurePage()
            }
            return true
        }
        return shouldOverrideUrlLoadingExtend(view, url)
    }

    private fun shouldOverrideUrlLoadingExtend(view: WebView, url: String): Boolean {
        // URLs outside the accepted web schemes and not on the allowed scheme list are reported
        // and handed to another app, and the WebView does not navigate.
        if (shouldInterceptUrlLoading(url)) {
            reportThirdAppScheme(view, url)
            dispatchUrlToThirdApp(view.context, url)
            return true
        }
        // When headers are supplied the URL is loaded again with them, and the parent's answer is
        // still returned afterwards.
        if (onPageHeaders(url) != null) {
            onPageHeaders(url)?.let {
                view.loadUrl(url, it)
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * Each branch below calls cancel, so no SSL error is ever allowed to proceed; the branches
     * differ only in whether the insecure page is shown.
     */
    override fun onReceivedSslError(webView: WebView, sslErrorHandler: SslErrorHandler, sslError: SslError) {
        HainerLog.logger().error("onReceivedSslError error = " + sslError.primaryError + ", url = " + sslError.url + ", certificate = {}", sslError.certificate?.toString())
        traceInsecureUrl("h5_safe_ssl_error", "${sslError.url}|${sslError.primaryError}|${sslError.certificate?.toString()}")
        val securityConfig = HainerInjection.getInstance().hainerUrlConfigData?.securityConfig
        // Without a security config, every SSL error cancels and shows the insecure page.
        if (securityConfig == null) {//没有安全配置时，默认取消加载、跳转到错误页面
            HainerLog.logger().error("onReceivedSslError default case")
            sslErrorHandler.cancel()
            loadInsecurePage()
        } else {
            val url = sslError.url
            if (UrlUtil.isBlackUrl(url)) {//黑名单取消加载
                HainerLog.logger().error("onReceivedSslError security proceed()")
                sslErrorHandler.cancel()
                return
            }
            if (securityConfig.interceptSslError) {
                sslErrorHandler.cancel()
                if (url.startsWith("https://virtual.host.example/", ignoreCase = true)) {
                    return
                }
                val whiteList = securityConfig.sslWhiteList
                if (whiteList != null && whiteList.isNotEmpty()) {
                    HainerLog.logger().error("onReceivedSslError sslWhiteList = {}", Arrays.toString(whiteList))
                    for (s in whiteList) {
                        if (url.startsWith(s, ignoreCase = true)) {
                            HainerLog.logger().error("onReceivedSslError interceptSsl in whiteList")
                            return
                        }
                    }
                }
                HainerLog.logger().error("onReceivedSslError interceptSsl loadInsecurePage")
                loadInsecurePage()
            } else {
                // With interception off the load is cancelled and no page is shown.
                HainerLog.logger().error("onReceivedSslError cancel()")
                sslErrorHandler.cancel()
            }
        }
    }

    /**
     * 是否需要拦截URL加载
     *
     * @param url URL
     * @return true：拦截，不加载URL
     */
    private fun shouldInterceptUrlLoading(url: String): Boolean {
        //调用第三方应用规则的URL不能以 http:、https:、file:、data:、about:、javascript: 开头
        if (acceptedUriSchema.matcher(url).matches()) return false
        return shouldInterceptUrlLoadingExtent(url)
    }

    /**
     * A URL without a scheme is never intercepted. With a scheme, it is intercepted when no scheme
     * list is configured, or when the list lacks the scheme. The scheme is lowercased with
     * Locale.ROOT, so "TEL:1" is checked as "tel", while list entries are compared as stored.
     */
    private fun shouldInterceptUrlLoadingExtent(url: String): Boolean {
        val targetUrl = Uri.parse(url)
        if (!TextUtils.isEmpty(targetUrl.scheme)) {//是否已经配置
            val toLowerCase = targetUrl.scheme?.lowercase(Locale.ROOT)
            val schemeList = HainerInjection.getInstance().hainerUrlConfigData?.scheme
            if (schemeList != null && schemeList.isNotEmpty()) {
                return !schemeList.contains(toLowerCase)
            }
            return true
        }
        return false
    }

    abstract fun loadInsecurePage()
    abstract fun traceInsecureUrl(type: String, insecureUrl: String)

    /** 分发第三方应用的url，如给出短信、电话跳转
     * @param url url
     */
    private fun dispatchUrlToThirdApp(context: Context, url: String) {
        // The activity starts only when at least one activity resolves the ACTION_VIEW intent;
        // otherwise, and on any exception, the attempt is just logged.
        try {
            val targetUrl = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, targetUrl)
            val packageManager = context.packageManager
            val lists: List<ResolveInfo> = packageManager.queryIntentActivities(intent, 64)
            if (lists.isNotEmpty()) {
                context.startActivity(intent)
            } else {
                HainerLog.logger().error("patchUrlToThirdApp error,target app not install,url=$url")
            }
        } catch (e: Exception) {
            HainerLog.logger().error("patchUrlToThirdApp error", e)
        }
    }

    /**
     * HTTP status codes used by the synthetic responses above.
     */
    companion object {
        private const val SUCCESS_CODE = 200//成功
        private const val FORBIDDEN_CODE = 403//访问被拒绝
        private const val NOT_FOUND_CODE = 404//资源未找到
    }

    /**
     * "android_asset" may appear anywhere in the URL; a null or empty URL is never treated as an
     * asset.
     */
    private fun isAssertUrl(url: String?): Boolean {
        return !TextUtils.isEmpty(url) && url!!.contains("android_asset")
    }

    /**
     * Makes up to two attempts. First the URL is turned into a File through URL and URI. If that
     * throws or lands outside the resource directory, a decoded path is tried. Both attempts
     * require isLocalResFile, and null comes back when neither yields a stream.
     */
    private fun getInputStream(view: WebView, url: String): InputStream? {
        var inputStream: InputStream? = null
        var error : Exception? = null
        try {
            //只读取本地资源包目录内的文件，不读取远程地址
            val file = File(URL(url).toURI())
            if (isLocalResFile(file)) {
                inputStream = FileInputStream(file)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            error = exception
            HainerLog.logger().error("getInputStream openStream Exception", exception)
        }
        //如果为空，证明是本地地址
        if (inputStream == null) {
            //如果包含特殊符号，会进行解码（特殊符号说明：“￥”、“ ”、“$”）
            val decodeUrl = URLDecoder.decode(url)
            val path = decodeUrl.replace("file://", "")
            val file = File(path)
            if (file.exists() && isLocalResFile(file)) {
                try {
                    inputStream = FileInputStream(file)

                } catch (exception: Exception) {
                    exception.printStackTrace()
                    reportException(view, path, exception)
                    HainerLog.logger().error("getInputStream FileInputStream Exception", exception)
                }
            } else {
                // The first attempt's exception is reported when there was one; otherwise a new
                // one naming the decoded path is reported.
                reportException(view, url, error ?: Exception("getInputStream Exception file not exists, path=$path"))
                HainerLog.logger().error("getInputStream Exception file not exists, path=$path")
            }
        }
        return inputStream
    }

    /**
     * 文件是否在本地资源包目录内
     */
    private fun isLocalResFile(file: File): Boolean {
        // If the manager or its MPAAS path is missing or empty, no file counts as local, so no
        // local file is read.
        val resDir = UpResourceInjection.provideManager()?.getPathByType(UpResourceType.MPAAS)
        if (resDir.isNullOrEmpty()) return false
        // Canonical paths resolve ".." and links, and the added separator stops "/res/dir2/a" from
        // passing as inside "/res/dir".
        return file.canonicalPath.startsWith(File(resDir).canonicalPath + File.separator)
    }

    /**
     * Favicon misses are not reported; other failures go to the bridge reporter only when the view
     * is a BridgeWebView with a reporter reachable.
     */
    private fun reportException(view: WebView, url: String, e: Exception) {
        if (!url.endsWith("/favicon.ico", true)) {
            (view as? BridgeWebView)?.containerManager?.messageCenter?.reporter?.reportResFileNotFoundException(url, e)
        }
    }


    /**
     * Reports each URL handed to another app with its scheme, using a placeholder when the scheme
     * cannot be parsed; nothing is reported if the view is not a BridgeWebView.
     */
    private fun reportThirdAppScheme(view: WebView, url: String) {
        val webView = view as? BridgeWebView
        val urlParse = Uri.parse(url)
        val messageObject = JSONObject()
        messageObject.put("scheme", urlParse.scheme?:"scheme_parse_is_null")
        messageObject.putOpt("third_app_url", url)
        webView?.containerManager?.messageCenter?.reporter?.reportException(
            "Hainer-Java-SchemeCatch", "SchemeCatch", messageObject
        )
    }
}
