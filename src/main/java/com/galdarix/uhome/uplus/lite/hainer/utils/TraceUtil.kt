/*
 * Builds analytics events for a web container and sends them through UpEventTrace. It records
 * native bridge calls made from H5 pages, the final mPaaS resource path, resource views for
 * device, normal and remote pages, and container error reports. Plugin-call tracing runs only when
 * the injected config's tracking switch is true, and it is deduplicated by plugin and page through
 * the tracePageCache held by HainerInjection. Event maps are filled from URL parts parsed by
 * UrlUtil, and most string values are cut to 100 characters by handleTraceValue. Each public
 * method builds and sends its event inside a try block that logs exceptions instead of throwing
 * them.
 */
package com.galdarix.uhome.uplus.lite.hainer.utils

import android.net.Uri
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.lite.hainer.message.RequestMessage
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo
import com.galdarix.uhome.uplus.resource.domain.UpResourceType
import com.galdarix.uhome.uplus.uptrace.UpEventTrace
import com.galdarix.uhome.vdn.util.Utils
import org.json.JSONObject

/**
 * The object keeps only constant action arrays; the deduplication state lives in
 * HainerInjection.tracePageCache.
 */
object TraceUtil {

    /**
     * 权限相关
     */
    private val permissionActionArray = arrayOf(
            "queryPermissionForPlugin",
            "requestPermissionForPlugin",
            "requestPermissionOldForPlugin",
            "querySystemPermissionForPlugin",

            "requestPermission",
            "requestPermissionV2",
            "queryPermission",
            "querySystemPermission"
    )

    /**
     * These actions are read from the singular "permission" key in filterPermissionData, while
     * permissionActionArray actions are read from "permissions".
     */
    private val openSystemActionArray = arrayOf("openSystemPermissionForPlugin","openSystemPermission")

    /**
     * VDN相关
     */
    private val vdnActionArray = arrayOf(
            "goToPage",
            "goToPageForVDN",
            "goToPageForResult",
            "goToPageForResultForVDN")

    /**
     * 埋点 H5访问原生JS数量
     */
    fun gioPluginInvoked(url: String?, m: RequestMessage, isNewPlugin: Boolean) {
        // The safe-call chain gives null when any config level is missing, and null fails the
        // check below, so tracing stays off unless the switch is explicitly true.
        val trackSwitch = HainerInjection.getInstance().hainerUrlConfigData?.exceptionToggle?.settings?.trackingSwitch
        val pluginName = m.requestName
        // printLog calls are never traced, whatever the switch says.
        if (trackSwitch != true || "printLog" == pluginName) {
            // 未开启埋点功能或无需埋点的方法
            HainerLog.logger().info("gioPluginInvoked don't work trackingSwitch=${trackSwitch}, isNewPlugin=${isNewPlugin}, pluginName=${pluginName}")
            return
        }
        try {
            // 页面地址
            val traceUrl = UrlUtil.parseSimpleUrl(url)
            // plugin是否为VDN相关
            val isVdnPlugin = isVdnPlugin(pluginName)
            // 是否已经埋点过（已经埋点过,不再埋点）
            if (!isVdnPlugin && hadTraced(pluginName, traceUrl)) {
                // Reached only for non-VDN plugins already recorded for this page. The &&
                // short-circuits, so VDN calls never reach hadTraced: they are traced on every
                // call and never added to the cache.
                HainerLog.logger().info("gioPluginInvoked don't work, already traced,traceUrl={},pluginName={}", traceUrl, pluginName)
                return
            }

            // 埋点相关
            val origin = filterOriginData(isVdnPlugin, m)
            val map = HashMap<String, Any>()
            // Null url or plugin name become "", so every map value is non-null.
            map["static_url"] = traceUrl ?: ""
            map["name"] = pluginName ?: ""
            map["origin"] = origin
            // The isNewPlugin flag sets the browser label to either "hainer" or "nebula".
            map["browser"] = if (isNewPlugin) "hainer" else "nebula"

            // 埋点操作
            val eventId = "MB35194"
            HainerLog.logger().info("gioPluginInvoked eventId={}, trace ={}", eventId, map)
            UpEventTrace.trace(eventId, map)
        } catch (e: Exception) {
            HainerLog.logger().error("gioPluginInvoked trace exception:", e)
        }
    }

    /**
     * gio埋点 资源加载最终路径：mPaaS资源
     */
    fun gioTrace(resName: String, resVersion: String) {
        // Unlike the firebaseTrace overloads, name and version are sent untrimmed and res_type is
        // fixed.
        try {
            val map = HashMap<String, Any>()
            map["res_name"] = resName
            map["res_type"] = "mPaaS"
            map["res_version"] = resVersion

            val eventId = "MB15484"
            HainerLog.logger().info("gioTrace eventId={}, trace ={}", eventId, map)
            UpEventTrace.trace(eventId, map)
        } catch (e: Exception) {
            HainerLog.logger().error("gioTrace trace exception:", e)
        }
    }

    /**
     * 打点 Resource_View
     * 资源成功访问
     */
    fun firebaseTrace(pageUrl: String, info: UpResourceInfo) {
        try {
            val map = HashMap<String, Any>()
            // The parsed Uri is reused for the multi-key parameter extraction below, while single
            // parameters are read from the raw string.
            val uri = Uri.parse(pageUrl)
            // 资源名称(mPaaS前的名称)
            map["category"] = info.name
            // 资源类型
            map["action"] = UpResourceType.MPAAS.text
            // 资源版本
            map["info"] = info.version
            // url主部分
            map["url"] = handleTraceValue(UrlUtil.getUrlMainPart(pageUrl)!!)
            // A URL counts as a device resource either by UrlUtil's check or by carrying a
            // non-empty devicemac. For example, "...?devicemac=AA" takes the device branch even if
            // isDeviceResourceUrl is false.
            val isDeviceResourceUrl = UrlUtil.isDeviceResourceUrl(pageUrl)
            val devicemac = UrlUtil.getUrlParams(pageUrl, "devicemac")
            if (isDeviceResourceUrl || !devicemac.isNullOrEmpty()) {
                // 设备资源
                map["content_type"] = "device"
                // body
                val keys = listOf("model", "deviceName", "typeid", "devicemac", "prodNo", "deviceType", "deviceNetType", "isDeviceResource")
                // Only the listed device keys go into body, trimmed to 100 characters, and an
                // empty result leaves body out.
                val body = handleTraceValue(UrlUtil.getUrlParams(uri, keys))
                if (body.isNotEmpty()) {
                    map["body"] = body
                }
                // model
                val model = UrlUtil.getUrlParams(pageUrl, "model")
                if (!model.isNullOrEmpty()) {
                    map["model"] = model
                }
                // label
                val label = UrlUtil.getUrlParams(pageUrl, "deviceName")
                if (!label.isNullOrEmpty()) {
                    map["label"] = label
                }
                // protype
                val protype = UrlUtil.getUrlParams(pageUrl, "typeid")
                if (!protype.isNullOrEmpty()) {
                    map["protype"] = protype
                }
                // content_id
                if (!devicemac.isNullOrEmpty()) {
                    map["content_id"] = devicemac
                }
                // prodNo：%s,deviceType：%s,deviceNetType：%s
                val devno = handleTraceValue("prodNo:" + UrlUtil.getUrlParams(pageUrl, "prodNo")
                        + ",deviceType:" + UrlUtil.getUrlParams(pageUrl, "deviceType")
                        + ",deviceNetType:" + UrlUtil.getUrlParams(pageUrl, "deviceNetType"))
                // Missing parameters become the text "null" when concatenated, e.g.
                // "prodNo:null,deviceType:X,deviceNetType:null", and the result is then trimmed to
                // 100 characters.
                map["devno"] = devno
            } else {
                // 非设备资源
                map["content_type"] = "normal"
                // body
                val body = handleTraceValue(UrlUtil.getUrlParams(uri))
                if (body.isNotEmpty()) {
                    map["body"] = body
                }
            }

            val eventId = "Resource_View"
            UpEventTrace.executeTrace(eventId, map)
        } catch (e: Exception) {
            HainerLog.logger().error("firebaseTrace Resource_View exception:", e)
        }
    }

    /**
     * 打点 Resource_View
     * 远程资源
     */
    fun firebaseTrace(pageUrl: String) {
        try {
            val uri = Uri.parse(pageUrl)
            val host = uri.host
            // A URL without a host produces no event, since host is the required category.
            if (host.isNullOrEmpty()) {
                return
            }
            val map = HashMap<String, Any>()
            map["category"] = host
            val scheme = uri.scheme
            if (!scheme.isNullOrEmpty()) {
                // The action key is omitted when the URL has no scheme.
                map["action"] = scheme
            }
            // url主部分
            map["url"] = handleTraceValue(UrlUtil.getUrlMainPart(pageUrl)!!)
            // body
            map["body"] = handleTraceValue(UrlUtil.getUrlParams(uri))

            val eventId = "Resource_View"
            UpEventTrace.executeTrace(eventId, map)
        } catch (e: Exception) {
            HainerLog.logger().error("firebaseTrace Resource_View exception:", e)
        }
    }

    /**
     * 错误信息排查
     * 上传页面的基本错误信息以及块数信息 Native_Errormessage_View
     */
    fun firebaseTrace(reasonName: String, reportName: String, baseInfo: JSONObject, detail: JSONObject) {
        try {
            // optString returns "" when URL is missing. That empty string fails the prefix test
            // and has no host, so no event is sent.
            val url = baseInfo.optString("URL")
            val uri = Uri.parse(url)

            val map = HashMap<String, Any>()
            // Local resources are identified by this virtual host prefix. The name is taken
            // between "/mPaaS/" and the next "%40": for ".../mPaaS/demo%40x/index.html" the
            // category is "demo".
            if (url.startsWith("https://virtual.host.example/")) {
                // 本地资源
                // 过滤出资源名称
                val mPaaSIndex = url.indexOf("/mPaaS/", 0, false)
                // The name cannot be extracted when "/mPaaS/" is absent (index -1).
                if (mPaaSIndex <= 0) {
                    // 不符合规则，不进行打点
                    return
                }
                // If "%40" does not follow, this gives -1, substring throws, the catch logs it and
                // nothing is sent.
                val resNameEndIndex = url.indexOf("%40", mPaaSIndex, false)
                val resName = url.substring(mPaaSIndex + "/mPaaS/".length, resNameEndIndex)
                // 资源名称
                map["category"] = resName
                // 资源版本
                val serverResourceVersion = uri.getQueryParameter("serverResourceVersion")
                // The version is added only when the serverResourceVersion query parameter is
                // present.
                if (!serverResourceVersion.isNullOrEmpty()) {
                    map["info"] = serverResourceVersion
                }
                // URL
                map["url"] = handleTraceValue(getUrlMainPartFromLocalPath(url, resName))
            } else {
                // Remote resources use the host as the category and need a non-empty host.
                var host = uri.host
                if (host.isNullOrEmpty()) {
                    // 无效的域名，不进行打点
                    return
                }
                // 远程资源
                // 资源名称
                map["category"] = host
                // URL
                map["url"] = handleTraceValue(UrlUtil.getUrlMainPart(url)!!)
            }
            // 浏览器相关信息
            map["header"] = WebSettingTools.getWebViewVersion()
            // 内容类型
            map["content_type"] = reportName
            // URL参数
            map["body"] = handleTraceValue(UrlUtil.getUrlParams(uri))
            // 状态信息
            var status = "JSBridge:" + baseInfo.optString("JSBridge") + ",NetType:" + baseInfo.optString("NetType")
            // isOnlinePing is appended only if the key exists. getBoolean throws on a non-boolean
            // value, which drops the whole event through the catch.
            if (baseInfo.has("isOnlinePing")) {
                status += ",isOnlinePing:" + baseInfo.getBoolean("isOnlinePing")
            }
            map["status"] = handleTraceValue(status)
            // 错误信息
            map["content_text"] = handleTraceValue(getContent(reasonName, detail))
            // 调用的原生方法或协议内容
            val entrance: String = detail.optString("JSApiName")
            // The API name is added only when present and, unlike most fields, is not trimmed.
            if (entrance.isNotEmpty()) {
                map["entrance"] = entrance
            }

            // This is set after both branches, so every error event carries the action
            // container_error.
            map["action"] = "container_error"

            val eventId = "Native_Errormessage_View"
            UpEventTrace.executeTrace(eventId, map)
        } catch (e: Exception) {
            HainerLog.logger().error("firebaseTrace Native_Errormessage_View exception:", e)
        }
    }

    /**
     * Each known reason name selects fixed fields from detail, and unknown reasons give "".
     * Missing fields become "" from optString, or NaN from optDouble, e.g. "blankScreenRate:NaN".
     */
    private fun getContent(reasonName: String, detail: JSONObject): String {
        val sb = StringBuilder()

        if ("BlankScreen" == reasonName) {
            sb.append("blankScreenRate:").append(detail.optDouble("blankScreenRate"))
        } else if ("LoadingFailure" == reasonName) {
            sb.append("desc:").append(detail.optString("desc"))
        } else if ("LoadingTimeout" == reasonName) {
            sb.append("LoadProgress:").append(detail.optString("LoadProgress"))
        } else if ("MessagingException" == reasonName) {
            sb.append("reason:").append(detail.optString("reason")).append(",data:").append(detail.optString("data"))
        } else if ("NativeException" == reasonName) {
            sb.append("Exception:").append(detail.optString("Exception")).append(",installStr:").append(detail.optString("installStr"))
        } else if ("SchemeCatch" == reasonName) {
            sb.append("scheme:").append(detail.optString("scheme")).append(",third_app_url:").append(detail.optString("third_app_url"))
        } else if ("FileNotFoundException" == reasonName) {
            sb.append("Exception:").append(detail.optString("Exception")).append(",fileNotFoundPath:").append(detail.optString("fileNotFoundPath"))
        }

        return sb.toString()
    }

    /**
     * 获取地址
     * 转换为：mpaas://资源名称#fragment
     */
    private fun getUrlMainPartFromLocalPath(url: String, resName: String): String {
        val sb = StringBuilder()
        sb.append("mpaas://")

        val uri = Uri.parse(url)
        // 资源名称
        sb.append(resName)
        // fragment
        if (Utils.isNotEmptyString(uri.fragment)) {
            sb.append("#").append(uri.fragment)
        }

        return sb.toString()
    }

    private fun handleTraceValue(value: String): String {
        // The limit counts UTF-16 chars, so a 150-char value keeps its first 100 and shorter
        // values pass unchanged.
        return if (value.length > 100) {
            value.substring(0, 100)
        } else {
            value
        }
    }

    /**
     * plugin是否为VDN相关
     */
    private fun isVdnPlugin(pluginName: String?): Boolean {
        // A null or empty name is never a VDN plugin.
        if (!pluginName.isNullOrEmpty()) {
            return vdnActionArray.contains(pluginName)
        }
        return false
    }

    /**
     * 已经埋点过
     */
    private fun hadTraced(pluginName: String?, url: String?): Boolean {
        // The cache maps plugin name to the page URLs already traced, and the lists are mutated in
        // place. For example, requestPermission on page A returns false and records A, then true
        // on the next call from A, then false for page B.
        val tracePageCache = HainerInjection.getInstance().tracePageCache
        val curUrl = url ?: ""
        val curPlugin = pluginName ?: ""
        val pageList = tracePageCache[curPlugin]
        if (pageList == null) {
            val tempList = arrayListOf<String>()
            tempList.add(curUrl)
            tracePageCache[curPlugin] = tempList
            return false
        } else {
            if (pageList.contains(curUrl)) {
                return true
            } else {
                pageList.add(curUrl)
                return false
            }
        }
    }

    /**
     * 过滤数据
     */
    private fun filterOriginData(isVdnPlugin: Boolean, m: RequestMessage): String {
        // The VDN flag is computed once by the caller and reused here to pick the parser.
        return if (isVdnPlugin) {
            // vdn数据
            filterVdnUrlData(m)
        } else {
            // 权限相关数据
            filterPermissionData(m)
        }
    }

    /**
     * 解析Vdn的origin
     */
    private fun filterVdnUrlData(m: RequestMessage): String {
        // A data parse failure gives "". A null main part also gives "" via the elvis return, and
        // an exception from getUrlMainPart falls back to the raw url.
        var result = ""
        var pageUrl = ""
        try {
            pageUrl = com.alibaba.fastjson.JSONObject.parseObject(m.data).getString("url")
        } catch (e: Exception) {
            HainerLog.logger().error("gioPluginInvoked filterPageUrlData exception:", e)
            return result
        }
        try {
            // 获取页面地址的主部分
            result = UrlUtil.getUrlMainPart(pageUrl) ?: return result
        } catch (e: Exception) {
            HainerLog.logger().error("gioPluginInvoked filterPageUrlData exception:", e)
            result = pageUrl
        }
        return result
    }

    /**
     * 解析权限相关的origin
     */
    private fun filterPermissionData(m: RequestMessage): String {
        // Only requestName decides which JSON key is read. Actions in neither array, and parse
        // failures, give "".
        val action = m.requestName
        try {
            if (permissionActionArray.contains(action)) {
                return com.alibaba.fastjson.JSONObject.parseObject(m.data).getString("permissions")
            } else if (openSystemActionArray.contains(action)) {
                return com.alibaba.fastjson.JSONObject.parseObject(m.data).getString("permission")
            }
        } catch (e: Exception) {
            HainerLog.logger().error("gioPluginInvoked filterPermissionData exception:", e)
        }
        return ""
    }
}
