/*
 * Routes page URLs (file, http, https and mpaas schemes) either to the Hainer web container or out
 * to another viewer. launchPage first passes the URL through filterForSecurityData, which may swap
 * it for a bundled warning page or blank it so nothing opens. The remaining URL then goes, in
 * order, to the system WebView activity, the external browser, a reload of the Hainer page already
 * on top, or a new HainerActivity. Telemetry events are sent for insecure URLs and for every URL
 * that reaches the Hainer branches. The top-page check reads the shared activity stack from
 * ActivityLifecycle and skips the navigation transition activities listed at the end.
 */
package com.galdarix.uhome.uplus.lite.hainer.business

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.lite.hainer.R
import com.galdarix.uhome.uplus.lite.hainer.activity.HainerActivity
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.lite.hainer.utils.UrlUtil
import com.galdarix.uhome.uplus.uptrace.UpEventTrace
import com.galdarix.uhome.uplus.util.ActivityLifecycle
import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper

/**
 * A PageLauncher that keeps no per-launch state; all decisions come from the Page's URI, UrlUtil
 * and the injected URL config.
 */
class HainerLauncher : PageLauncher {

    // 处理特定的路由，如果有则使用，没有则交给VDN处理
    override fun getHandledPaths(): HashMap<String, List<String>> {
        // Builds a new map on each call, keyed by scheme, with the same single-element path list
        // for each of the four schemes.
        return object : HashMap<String, List<String>>() {
            init {
                put("file", VdnHelper.asList(""))
                put("https", VdnHelper.asList(""))
                put("http", VdnHelper.asList(""))
                put("mpaas", VdnHelper.asList(""))
            }
        }
    }

    override fun launchPage(context: Context, page: Page) {
        // 网页的路由信息
        val pageUrl = page.uri.toString()
        HainerLog.logger().info("HainerLauncher pageUrl={}", pageUrl)
        // The filtered URL may be the original, the bundled insecure tip page, or empty; an empty
        // result ends the launch with no activity started and no open trace.
        val targetUrl = filterForSecurityData(pageUrl)
        if (TextUtils.isEmpty(targetUrl)){
            return
        }

        // 使用系统WebView打开
        val container_type = UrlUtil.getUrlParams(targetUrl, "container_type")
        if ("6" == container_type) {
            openWithSystemWebView(context, targetUrl!!)
            return
        }

        // Openwith方式
        if ("4" == container_type || isShouldOpenWitchBrowser(targetUrl!!)) {
            // Reached on container_type "4" or on a prefix/suffix match in the configured browser
            // map; these URLs skip the open trace and the Hainer container.
            openWithBrowser(context, targetUrl)
            return
        }

        // open log trace
        gioOpenHainer(targetUrl)

        // 拉起hainer navigation
        if (equalsWithTopPageUrl(targetUrl!!)) {
            HainerLog.logger().error("HainerLauncher isUrlSameAsTopPage business working, don't open new HainerActivity")
            // The cast holds because equalsWithTopPageUrl only returns true when the top
            // non-transition activity is a HainerActivity; that page clears its history and
            // reloads instead of stacking a duplicate.
            val lastActivity = lastPageActivity as HainerActivity
            val originUrl: String = page.getOriginUrl()
            lastActivity.clearHistoryAndReload(targetUrl, originUrl)
            return
        }

        try {
            HainerLog.logger().info("HainerLauncher jump to new HainerActivity")
            // The filtered URL and the page's origin URL are stored twice, once in the VDN bundle
            // and once as plain extras, so HainerActivity can read either form.
            val intent = Intent()
            val vdnBundle: Bundle = page.toVdnBundle()
            vdnBundle.putString("KEY_PAGE_URL", targetUrl)
            vdnBundle.putString("KEY_PAGE_ORIGIN_URL", page.originUrl)
            VdnHelper.setVdnBundle(intent, vdnBundle)
            intent.setClass(context, HainerActivity::class.java)
            intent.putExtra("h5ParamVdnUrl", page.originUrl)
            intent.putExtra("h5LoadUrl", targetUrl)
            if (context is Activity) {
                // page_anim=anim_pop
                val param = UrlUtil.getUrlParams(targetUrl,"page_anim")
                // The pop animation is only applied when launching from an Activity, right after
                // startActivity, so it affects this transition; other page_anim values keep the
                // default animation.
                context.startActivity(intent)
                if ("anim_pop" == param) {
                    context.overridePendingTransition(R.anim.up_h5_open_pop_enter,
                        R.anim.up_h5_no_anim)
                }
            } else {
                // A non-Activity context has no task of its own, so Android requires NEW_TASK
                // here; any failure from startActivity is only logged.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            HainerLog.logger().error("HainerLauncher startActivity error", e)
        }
    }
    /**
     * 过滤安全网络资源
     * @param pageUrl 链接
     * @return 安全链接
     */
    private fun filterForSecurityData(pageUrl: String): String {
        // http(s) URLs are checked against the "load http page" switch, while other schemes are
        // checked against the blacklist; a URL falls into only one of these checks.
        var targetUrl = pageUrl
        val isHttpScheme = UrlUtil.isHttpScheme(pageUrl)
        if (isHttpScheme) {
            val canLoadHttp = UrlUtil.isLoadHttpPageEnabled(pageUrl)
            HainerLog.logger().info("HainerLauncher canLoadHttp={}", canLoadHttp)
            if (!canLoadHttp) {
                HainerLog.logger().error("HainerLauncher isHttpScheme redirect to insecure, targetUrl={}", pageUrl)
                targetUrl = "file:///android_asset/insecure/index.html"
                // 上报不安全链接
                traceInsecureUrl(pageUrl)
            }
        } else {
            val isBlack = UrlUtil.isBlackUrl(pageUrl)
            if (isBlack) {
                // 上报不安全链接
                traceInsecureUrl(pageUrl, true)
                // A blacklisted URL is always reported, then shown as the tip page or, with the
                // tip page turned off, replaced by an empty string so launchPage returns early.
                if (UrlUtil.isLoadTipPageForBlackList()) {
                    HainerLog.logger().error("HainerLauncher isBlackUrl redirect to insecure, targetUrl={}", pageUrl)
                    targetUrl = "file:///android_asset/insecure/index.html"
                } else {
                    HainerLog.logger().error("HainerLauncher isBlackUrl forbidden load, targetUrl={}", pageUrl)
                    targetUrl = ""
                }
            }
        }
        return targetUrl
    }

    /**
     * Sends one insecure-URL event; the default isBlackUrl=false marks it as an http-page case,
     * and true marks it as a blacklist case.
     */
    private fun traceInsecureUrl(insecureUrl: String, isBlackUrl: Boolean = false) {
        try {
            val trace: MutableMap<String, Any> = HashMap()
            trace["browser"] = "hainer"
            trace["value"] = insecureUrl
            trace["data_type"] = if (isBlackUrl) "h5_safe_https_blacklist" else "h5_safe_http_page"
            val mainPart = UrlUtil.getUrlMainPart(insecureUrl)
            // A null main part is sent as an empty string so the map never holds null; any
            // exception is logged and swallowed so tracing never stops navigation.
            trace["static_url"] = mainPart ?: ""
            HainerLog.logger().info("traceInsecureUrl eventId=MB37134, trace ={}", trace)
            UpEventTrace.trace("MB37134", trace)
        } catch (e: Exception) {
            HainerLog.logger().error("HainerLauncher traceInsecureUrl gioOpenHainer trace exception:", e)
        }
    }

    /**
     * Records that a URL is opening in Hainer; res_type is "device" only when the isDeviceResource
     * parameter is exactly "1", otherwise "normal".
     */
    private fun gioOpenHainer(url: String) {
        val isDeviceResource = UrlUtil.getUrlParams(url, "isDeviceResource")
        try {
            val trace: MutableMap<String, Any> = HashMap()
            trace["url"] = url
            trace["browser"] = "hainer"
            trace["res_type"] = if ("1" == isDeviceResource) "device" else "normal"
            val mainPart = UrlUtil.getUrlMainPart(url)
            trace["static_url"] = mainPart ?: ""
            HainerLog.logger().info("HainerLauncher gioOpenHainer eventId={}, trace ={}", "MB33213", trace)
            UpEventTrace.trace("MB33213", trace)
        } catch (e: Exception) {
            HainerLog.logger().error("HainerLauncher gioOpenHainer trace exception:", e)
        }
    }

    /**
     * Returns false when no config or no browser map is present.
     */
    private fun isShouldOpenWitchBrowser(targetUrl: String): Boolean {
        val hainerUrlConfigData =
            HainerInjection.getInstance().hainerUrlConfigData
        val browser = hainerUrlConfigData?.browser
        if (browser == null || browser.isEmpty()) {
            return false
        }
        for ((key, value) in browser) {
            HainerLog.logger().error("HainerLauncher isShouldOpenWitchBrowser prefix: $key, suffix: $value")
            if (targetUrl.startsWith(key, true)) {
                val path = Uri.parse(targetUrl).path
                if (path != null && path.endsWith(value, true)) {
                    return true
                }
            }
        }
        return false
    }

    private fun openWithBrowser(context: Context, targetUrl: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(targetUrl)
            // Hands the URL to whatever app handles ACTION_VIEW; a missing handler throws inside
            // the try and is only logged.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            HainerLog.logger().error("HainerLauncher openWithBrowser error", e)
        }
    }

    private fun openWithSystemWebView(context: Context, targetUrl: String) {
        try {
            val intent = Intent()
            // The target activity is named by string, so if no such class exists in this package,
            // startActivity throws and the error is caught and logged.
            intent.setClassName(context.packageName, "com.galdarix.uhome.uplus.nebula.ui.SystemWebViewActivity")
            intent.putExtra("url", targetUrl)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            HainerLog.logger().error("openWithSystemWebView error", e)
        }
    }

    /**
     * 和历史栈最顶端URL比较
     * @param targetUrl，新跳转的URL
     * @return true: 相等，不需要新增activity； false: 不等，需拉起
     */
    private fun equalsWithTopPageUrl(targetUrl: String): Boolean {
        // Matches only when the top non-transition activity is a HainerActivity whose intent has
        // no "uplusFinish" extra; any other top activity, or none, means a new page is launched.
        val lastPageActivity = this.lastPageActivity
        if (lastPageActivity is HainerActivity &&
            lastPageActivity != null && lastPageActivity.getIntent() != null && lastPageActivity
                .getIntent().getStringExtra("uplusFinish") == null
        ) {
            // Compares against the h5ParamVdnUrl extra, which holds the origin URL of the page on
            // top, not its filtered load URL.
            val lastUrl = lastPageActivity.getIntent()
                .getStringExtra("h5ParamVdnUrl")
            val lastMainPart = UrlUtil.getUrlMainPart(lastUrl)
            val targetMainPart = UrlUtil.getUrlMainPart(targetUrl)
            HainerLog.logger().error("HainerLauncher lastUrl=$lastUrl, mainPart=$lastMainPart")
            HainerLog.logger().error("HainerLauncher currentUrl=$targetUrl, mainPart=$targetMainPart")
            // Two pages count as the same only when their main parts are equal and non-empty, so
            // URLs whose main part cannot be extracted never trigger a reload.
            return !TextUtils.isEmpty(lastMainPart) && TextUtils.equals(lastMainPart, targetMainPart)
        } else {
            HainerLog.logger().error("HainerLauncher isUrlSameAsTopPage is false")
            return false
        }
    }

    /**
     * 获取栈顶的非过渡页Activity
     */
    private val lastPageActivity: Activity?
        private get() {
            // Walks the stack from its last element (the most recent) down to the first, returning
            // the first activity that is not a transition page; returns null when the stack is
            // null, empty, or holds only transition pages.
            val stack = ActivityLifecycle.getInstance().getActivityStack()
            if (stack != null && !stack.isEmpty()) {
                var index = stack.size - 1
                while (index >= 0) {
                    val activity = stack[index--]
                    if (isTransitionActivity(activity)) {
                        continue
                    } else {
                        return activity
                    }
                }
            }
            return null
        }

    /**
     * 是否为导航过渡页
     */
    private fun isTransitionActivity(activity: Activity): Boolean {
        // Matches on the exact runtime class name, so subclasses of the listed activities do not
        // count as transition pages.
        return transitionActivities.contains(activity.javaClass.name)
    }

    // 导航过渡页名单，activity栈中有这些过渡页，需要穿透找到上级的
    val transitionActivities =
        listOf(
            "com.galdarix.uhome.uplus.upnfc.presentation.UpNfcActivity",
            "com.galdarix.uhome.uplus.linkage.galleryupdcheck.ui.activity.GalleryUpdActivity",
            "com.galdarix.uhome.uplus.resource.presentation.download.UpResourceDownloadActivity",
            "com.galdarix.uhome.uplus.device.presentation.devicedetail.detailpatch.prepare.DeviceDetaiDataPreparelActivity",
            "com.galdarix.uhome.uplus.sedeviceinitkit.launcher.DeviceRedirectActivity"
        )
}
