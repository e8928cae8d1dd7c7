/*
 * Reads and rewrites page URLs for a web container: query values are looked up through Android Uri
 * with a hand-split fallback, then turned into a UrlParams display setup, used to classify URLs
 * (resource package, http, login page, device resource, absolute), or merged, appended and cleared
 * to build new URLs. The object holds no state of its own. Security and status-bar decisions read
 * the storage flag and HainerInjection config at each call. When that config or its securityConfig
 * is null, white and black lists count as empty and the light status bar counts as off.
 */
package com.galdarix.uhome.uplus.lite.hainer.utils

import android.net.Uri
import android.text.TextUtils
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.lite.hainer.bean.UrlParams
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.vdn.util.Utils
import java.net.URLDecoder
import java.util.regex.Pattern

object UrlUtil {

    /**
     * Each field comes from a separate getUrlParams call, so the URL is parsed again per key.
     * Values found through Uri arrive percent-decoded, while fallback values arrive raw.
     */
    fun parseUrl(url: String): UrlParams {
        val showTitleBar = getUrlParams(url, "show_title_bar")
        val underneathStatusBar = getUrlParams(url, "underneathStatusBar")
        val pageTitle = getUrlParams(url, "page_title")
        val pageTitleColor = getUrlParams(url, "page_title_color")
        val darkMode = getUrlParams(url, "darkMode")

        var params = UrlParams()
        HainerLog.logger().error("nebula open page title1={}", pageTitle)

        params.openWitchTranslucentStatusBar = "1".equals(underneathStatusBar, ignoreCase = true)
        // darkMode defaults to true when the key is absent (null). For an empty url, getUrlParams
        // returns "" instead of null, so darkMode ends up false.
        params.darkMode = null == darkMode || "1" == darkMode
        params.pageTitle = pageTitle
        params.pageTitleColor = pageTitleColor
        // parseBoolean is true only for "true" in any case, so a missing show_title_bar or adshow
        // gives false.
        params.showTitle = java.lang.Boolean.parseBoolean(showTitleBar)
        params.adShow = java.lang.Boolean.parseBoolean(getUrlParams(url, "adshow"))
        // adShowClose stays true unless the value is "false" in any case, so a missing key leaves
        // the close button enabled.
        params.adShowClose = !"false".equals(getUrlParams(url, "adshowclose"), ignoreCase = true)
        params.adAction = getUrlParams(url, "adaction")

        // All three values are decoded before any is stored. A malformed percent sequence in one
        // of them leaves adText, adButton and adUrl all at their UrlParams defaults.
        try {
            var adText = getUrlParams(url, "adtext")
            var adButton = getUrlParams(url, "adbutton")
            var adUrl = getUrlParams(url, "adurl")

            adText = if (TextUtils.isEmpty(adText)) "" else URLDecoder.decode(adText, "UTF-8")
            adButton = if (TextUtils.isEmpty(adButton)) "" else URLDecoder.decode(adButton, "UTF-8")
            adUrl = if (TextUtils.isEmpty(adUrl)) "" else URLDecoder.decode(adUrl, "UTF-8")

            params.adText = adText
            params.adButton = adButton
            params.adUrl = adUrl
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return params
    }

    /**
     * 获取URL参数值
     * file:///android_asset/nebula6/index.html?state=%7B%22appId%22%3A%22insurance%22%7D
     *
     * @param url URL
     * @param key 参数key
     * @return 参数值
     */
    fun getUrlParams(url: String, key: String): String? {
        // An empty url gives "" while a key that is not found gives null, and callers such as
        // parseUrl treat the two differently.
        if (TextUtils.isEmpty(url)) return ""

        try {
            // Uri only sees a query that comes before '#'. For "index.html#/home?a=1" the query is
            // null, so such hash-route parameters are found only by the manual scan below.
            val uri = Uri.parse(url)
            val value = uri.getQueryParameter(key)
            // An empty Uri value falls through to the scan, which can still return "" for "a="
            // because Kotlin split keeps the trailing empty piece.
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (ex: Exception) {
            HainerLog.logger().warn("error $ex")
        }

        // A '?' at index 0 is ignored. Scanning starts after the first '?', even when that '?'
        // sits inside the fragment.
        if (url.indexOf("?") > 0) {
            val paramContent = url.substring(url.indexOf("?") + 1)
            if (!TextUtils.isEmpty(paramContent)) {
                // Splitting on ? & # / means that for "x.html#/home?a=1&b=2/c" the pieces are
                // "a=1", "b=2" and "c", so a value is cut at the first '/'.
                val array = paramContent.split("[?&#/]".toRegex()).toTypedArray()
                for (item in array) {
                    // Pieces with more than one '=' (such as "a=b=c") are skipped.
                    val paramArray = item.split("=".toRegex()).toTypedArray()
                    if (paramArray.size == 2 && paramArray[0] == key) {
                        return paramArray[1]
                    }
                }
            }
        }

        return null
    }

    fun getParam(uri: Uri?, paramKey: String?): String {
        var result = ""
        // Returns "" for a null uri, an empty key, an absent key or a parse exception, so callers
        // never get null.
        if (uri != null && !paramKey.isNullOrEmpty()) {
            try {
                val uriParam = uri.getQueryParameter(paramKey)
                if (uriParam != null) {
                    result = uriParam
                }
            } catch (e: Exception) {
                e.printStackTrace()
                HainerLog.logger().error("getParam exception", e)
            }
        }
        return result
    }

    fun getUrlMainPart(url: String?): String? {
        if (url == null) return null
        val parser = Uri.parse(url)
        val mainUrl = StringBuilder()
        if (Utils.isNotEmptyString(parser.scheme)) mainUrl.append(parser.scheme)
                .append("://")
        if (Utils.isNotEmptyString(parser.host)) mainUrl.append(parser.host)
        if (Utils.isNotEmptyString(parser.path)) mainUrl.append(parser.path)
        if (Utils.isNotEmptyString(parser.fragment)) mainUrl.append("#")
                .append(parser.fragment)
        return mainUrl.toString()
    }

    /**
     * 获取去除fragment的url部分
     * file:///android_asset/nebula6/index.html#/homePage?a=1
     * 去除file:///android_asset/nebula6/index.html
     *
     * @param url url
     * @return url
     */
    private fun getMainPartWithOutFragment(url: String?): String {
        if (url == null) {
            return ""
        }
        var result = url
        // ? 后面是参数
        var index = result.indexOf("?")
        if (index != -1) {
            result = result.substring(0, index)
        }
        // # 后面是hash
        index = result.indexOf("#")
        if (index != -1) {
            result = result.substring(0, index)
        }
        return result
    }


    /**
     * 设备设备资源标志判断
     *
     * @param url URL
     * @return isDeviceResource
     */
    fun isDeviceResourceUrl(url: String): Boolean {
        // True only when isDeviceResource is exactly "1" and both model and typeid are non-empty.
        // Only the query before '#' is read.
        val uri = Uri.parse(url)
        val isDeviceResourceStr = uri.getQueryParameter("isDeviceResource")
        val isDeviceResource = "1" == isDeviceResourceStr
        val model = uri.getQueryParameter("model")
        val typeId = uri.getQueryParameter("typeid")
        return isDeviceResource && !TextUtils.isEmpty(model) && !TextUtils.isEmpty(typeId)
    }

    /**
     * 解析url获取顶层地址
     * file:///android_asset/nebula6/index.html#/skb/shakeLottery/login?test=1
     * mpaas://skb
     *
     * @param url url
     * @return str
     */
    fun parseSimpleUrl(url: String?): String {
        // Only URLs that start with the local resource prefix are turned into the mpaas form. Any
        // other URL comes back with its query and fragment stripped.
        var result = getMainPartWithOutFragment(url)
        if (!result.startsWith("https://local-res.example")) {
            return result
        }
        try {
            result = URLDecoder.decode(result, "UTF-8")
            val p = Pattern.compile("/([^/]*)@")
            val m = p.matcher(result)
            if (m.find()) {
                result = "mpaas://" + m.group(1)
            }
        } catch (ex: Exception) {
            HainerLog.logger().warn("parseSimpleUrl error, simple = $url, exp = $ex")
        }
        return result
    }

    /**
     * 去除网址的protocol和domain
     *
     * @param url url
     * @return url
     */
    fun getIndexPathFromVirtualDomain(url: String): String {
        var indexPath: String
        // replace removes every occurrence of the virtual host prefix, not only a leading one.
        indexPath = url.replace("https://virtual.host.example/", "")
        indexPath = H5UrlHelper.purifyUrl(indexPath)
        try {
            indexPath = URLDecoder.decode(indexPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        indexPath = indexPath.replace("file://", "")
        return indexPath
    }

    /**
     * 资源包原生请求url
     *
     * @param url url
     * @return boolean
     */
    fun isResourcePackageUrl(url: String?): Boolean = when {
        (TextUtils.isEmpty(url)) -> false
        else -> (url!!.startsWith("https://virtual.host.example/")
                || url.startsWith("mpaas://", true))
    }

    /**
     * url scheme 是否是 http
     *
     * @param url url
     * @return boolean
     */
    fun isHttpScheme(url: String?) = when {
        (TextUtils.isEmpty(url)) -> false
        else -> (url!!.startsWith("http://", true))
    }

    /**
     * 判断是否是登陆页
     *
     * @param url url
     * @return boolean
     */
    fun isLoginPage(url: String?): Boolean {
        val isResUrl = isResourcePackageUrl(url)
        if (!isResUrl) return false //不是资源包进来的直接返回false

        val realUrl = Uri.parse(url)
        val path = realUrl.path
        val host = realUrl.host
        return (path != null && path.contains("usercenter", true)
                || (host != null && host.contains("usercenter", true)))
    }

    fun isFullUri(url: String?): Boolean {
        if (TextUtils.isEmpty(url)) return false

        return try {
            val uri = Uri.parse(url)
            when {
                (url!!.startsWith("file:")) || uri.isAbsolute -> true
                else -> false
            }
        } catch (e: Exception) {
            HainerLog.logger().warn("url error, url = $url, exp = $e")
            false
        }
    }

    fun getInsecurePageUrl(pageUrl: String?): String {
        var insecurePageUrl = "file:///android_asset/insecure/index.html"
        if (TextUtils.isEmpty(pageUrl)) return insecurePageUrl
        // show_title_bar=true takes precedence. underneathStatusBar is carried over only
        // otherwise, so the result has at most one query parameter.
        if ("true".equals(getUrlParams(pageUrl!!, "show_title_bar"), true)) {
            insecurePageUrl = "${insecurePageUrl}?show_title_bar=${"true"}"
        } else {
            val underneathStatusBar = getUrlParams(pageUrl!!, "underneathStatusBar")
            if (underneathStatusBar != null && underneathStatusBar == "1") {
                insecurePageUrl = "${insecurePageUrl}?underneathStatusBar=${"1"}"
            }
        }
        return insecurePageUrl
    }

    /**
     * 判断http协议是否可以加载
     */
    fun isLoadHttpPageEnabled(url: String): Boolean {
        val cache = UpStorageInjection.getStorage()
            .getBooleanValue("container_load_http_page_enable", false)
        HainerLog.logger().info("isLoadHttpPageEnabled getCache statue: $cache")
        //只要配置中心开关为true，立即返回
        if (cache) return true

        val httpWhiteList = HainerInjection.getInstance()
            .hainerUrlConfigData?.securityConfig?.httpWhiteList
        if (httpWhiteList != null && httpWhiteList.isNotEmpty()) {
            for (item in httpWhiteList) {
                if (url.startsWith(item, true)) {
                    //url命中白名单，立即返回
                    HainerLog.logger().info("isLoadHttpPageEnabled = true, url in whiteList: $url")
                    return true
                }
            }
        }

        HainerLog.logger().info("isLoadHttpPageEnabled = false, url = $url")
        return false
    }

    fun cleanUrlParams(originUrl: String): String {
        HainerLog.logger().info("cleanUrlParams originUrl={}", originUrl)
        val originUri = Uri.parse(originUrl)
        val uriBuilder = originUri.buildUpon()
        uriBuilder.clearQuery()
        val resultUrl = uriBuilder.toString()
        HainerLog.logger().info("cleanUrlParams resultUrl={}", resultUrl)
        return resultUrl
    }

    fun getUrlParams(uri: Uri): String {
        val paramBuilder = StringBuilder()
        // Names are distinct, so a repeated key appears once with its first value. Values are
        // appended decoded, with no re-encoding.
        for (paramName in uri.queryParameterNames) {
            val paramValue = uri.getQueryParameter(paramName)
            paramBuilder.append(paramName).append("=").append(paramValue).append("&")
        }
        // Drops the last '&'. A URL without a query gives "".
        if (paramBuilder.endsWith("&")) {
            paramBuilder.deleteCharAt(paramBuilder.length - 1)
        }
        return paramBuilder.toString()
    }

    fun getUrlParams(uri: Uri, excludeParams: List<String>): String {
        val paramBuilder = StringBuilder()
        for (paramName in uri.queryParameterNames) {
            // Exclusion is by exact, case-sensitive name.
            if (excludeParams.contains(paramName)) {
                continue
            }
            val paramValue = uri.getQueryParameter(paramName)
            paramBuilder.append(paramName).append("=").append(paramValue).append("&")
        }
        if (paramBuilder.endsWith("&")) {
            paramBuilder.deleteCharAt(paramBuilder.length - 1)
        }
        return paramBuilder.toString()
    }

    fun transformUrlParameters(originUrl: String, newUrl: String): String {
        HainerLog.logger().info("Hainer transformUrlParameters originUrl={}", originUrl)
        HainerLog.logger().info("Hainer transformUrlParameters newUrl={}", newUrl)
        val originUri = Uri.parse(originUrl)
        val fragment = originUri.encodedFragment
        val originParams: Set<String> = originUri.queryParameterNames
        val newUri = Uri.parse(newUrl)
        val newParams: Set<String> = newUri.queryParameterNames
        val uriBuilder = newUri.buildUpon()
        if (originParams != null) {
            for (paramName in originParams) {
                if (newParams == null || !newParams.contains(paramName)) {
                    // getQueryParameter decodes and appendQueryParameter re-encodes, so values
                    // survive the move. Only the first value of a repeated name is carried.
                    uriBuilder.appendQueryParameter(paramName, originUri.getQueryParameter(paramName))
                }
            }
        }
        // A non-empty origin fragment replaces any fragment in newUrl. An empty one leaves
        // newUrl's fragment as it is.
        if (!TextUtils.isEmpty(fragment)) {
            uriBuilder.encodedFragment(fragment)
        }
        val resultUrl = uriBuilder.toString()
        HainerLog.logger().info("Hainer transformUrlParameters resultUrl={}", resultUrl)
        return resultUrl
    }

    fun appendParameter(resName: String, resVersion: String, originUrl: String, newUrl: String): String {
        // appendQueryParameter always adds and never replaces, so a key already present in newUrl
        // ends up duplicated.
        val builder = Uri.parse(newUrl).buildUpon()
        // 判断是否需要沉浸式状态栏
        val openWitchTranslucentStatusBar = UpResourceUtil.isOpenWitchTranslucentStatusBar(resName, resVersion)
        // serverResourceVersion and resUpgradeMonitor are always added. The status-bar and title
        // flags are added only when their conditions hold.
        builder.appendQueryParameter("serverResourceVersion", resVersion)
        if (openWitchTranslucentStatusBar) {
            builder.appendQueryParameter("underneathStatusBar", "1")
        }
        if (!isLightStatusBar(resName)) {
            builder.appendQueryParameter("darkMode", "1")
        }
        // 添加资源更新监控参数
        builder.appendQueryParameter("resUpgradeMonitor", resName)
        if (isShowTitle(originUrl)) {
            builder.appendQueryParameter("show_title_bar", "true")
        }
        return builder.toString()
    }

    fun getOnlineUrl(url: String): String {
        val builder = Uri.parse(url).buildUpon()
        if (isShowTitle(url)) {
            builder.appendQueryParameter("show_title_bar", "true")
        }
        // With an empty resName, the darkMode decision depends only on the injected config.
        if (!isLightStatusBar("")) {
            builder.appendQueryParameter("darkMode", "1")
        }
        return builder.toString()
    }

    private fun isShowTitle(originUrl: String) = run {
            // container_type "1" always shows the title. "0" shows it only when neither
            // show_title_bar nor isShowTitle is present, so
            // "?container_type=0&show_title_bar=false" gives false.
            val containerType = getUrlParams(originUrl, "container_type")
            "1" == containerType || isShowTitleExtend(originUrl, containerType)
        }

    private fun isShowTitleExtend(originUrl: String, containerType: String?): Boolean {
        return if ("0" == containerType) {
            val showTitleBar = getUrlParams(originUrl, "show_title_bar")
            TextUtils.isEmpty(showTitleBar) && TextUtils.isEmpty(getUrlParams(originUrl, "isShowTitle"))
        } else false
    }

    private fun isLightStatusBar(resName: String): Boolean {
        val config = HainerInjection.getInstance().config
        // A null config, or a null flag, counts as dark unless resName is "usercenter" in any
        // case.
        return config?.isLightStatusBar == true || "usercenter".equals(resName, true)
    }

    /**
     * 功能描述
     * 是否加载异常页(http, bad ssl)
     */
    fun isLoadTipPageForBlackList(): Boolean {
        val isLoadTipPageForBlackList = HainerInjection.getInstance()
            .hainerUrlConfigData?.securityConfig?.isLoadTipPageForBlackList
        HainerLog.logger().info("isLoadTipPageForBlackList = $isLoadTipPageForBlackList")
        // A null config, security config or flag gives false.
        return isLoadTipPageForBlackList == true
    }

    /**
     * 功能描述
     * 根据sslBlackList，判断是不是黑名单接口
     */
    fun isBlackUrl(url: String): Boolean {
        val sslBlackList = HainerInjection.getInstance()
            .hainerUrlConfigData?.securityConfig?.sslBlackList

        // contentToString means sslBlackList is an array. Entries are matched as case-insensitive
        // prefixes, and the first hit returns true.
        if(sslBlackList != null && sslBlackList.isNotEmpty()) {
            HainerLog.logger().error("isBlackUrl sslBlackList = {}", "${sslBlackList.contentToString()}")
            sslBlackList.forEach {
                if (url.startsWith(it, true)) {
                    HainerLog.logger().error("isBlackUrl interceptSsl in blackUrl")
                    return true
                }
            }
        }
        return false
    }
}
