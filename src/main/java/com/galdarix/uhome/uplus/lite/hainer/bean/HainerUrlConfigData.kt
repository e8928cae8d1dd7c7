/*
 * Holds the page configuration that Gson fills from JSON. Nested classes mirror the JSON tree:
 * exceptionToggle holds Settings, which holds the blank-screen and MessagingException configs,
 * while securityConfig sits beside them at the top. Keys with @SerializedName use capitalised JSON
 * names, and all other fields take their Kotlin property names. Because each class has a no-arg
 * constructor, Gson keeps the field initialisers for keys missing from the JSON. Each toString
 * calls the next level's toString, so a single call on the root prints the whole tree.
 */
package com.galdarix.uhome.uplus.lite.hainer.bean

import com.google.gson.annotations.SerializedName
import java.util.Arrays
import java.util.HashMap

/**
 * 页面配置对象
 *
 */
class HainerUrlConfigData {

    /** 配置版本  */
    var version: String? = null
    /** browser 配置  */
    var browser: HashMap<String, String>? = null

    /** 支持的 scheme  */
    var scheme: Array<String>? = null

    /** 是否禁用 vertical track */
    var disableVerticalTrack: Boolean? = true

    /** 是否注入 aegis 脚本 */
    var injectJsAegis: Boolean? = false

    /** 异常及容灾配置 */
    @SerializedName("ExceptionToggle")
    var exceptionToggle: HainerExceptionToggle? = null

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * 异常开关配置
     */
    class HainerExceptionToggle {

        /**
         * Read from the JSON key "Open", and stays null when that key is absent.
         */
        @SerializedName("Open")
        var open: Array<String>? = null

        /**
         * Read from the JSON key "Settings". A null here leaves the whole ExceptionSettings branch
         * unset.
         */
        @SerializedName("Settings")
        var settings: ExceptionSettings? = null

        /**
         * Arrays.toString prints the array's contents instead of its identity, for example "[a,
         * b]". A null array prints as "null".
         */
        override fun toString(): String =
            "HainerExceptionToggle(Open=${if (open != null) Arrays.toString(open) else null},Settings=$settings)"
    }

    /**
     * 异常及容灾配置
     */
    class ExceptionSettings {

        /** 白屏检测配置  */
        @SerializedName("BlankScreen")
        var blankScreen: BlankScreenConfig? = null
        /** 后台 app 被系统回收，资源恢复后是否自动关闭重建的 Activity  */
        var autoFinishRebuildActivity = false

        /** 数据格式使用 fastJson 进行解析 */
        var dataFormatByFastJson: Boolean = false

        /** 忽略异常上报的 jsapi 集合 */
        var ignoredJsApiException: HashMap<String, Array<String>>? = null
        /** 忽略异常上报的 page 集合 */
        var ignoredPageException: HashMap<String, Array<String>>? = null

        /** 配置 hainer 是否开启埋点 */
        var trackingSwitch: Boolean = false

        /**阻止网络图片加载开关*/
        var blockNetworkImageDisable = false

        /**hainer配置在子线程中读取*/
        var hainerConfigReadInSubThread: Boolean = true

        /** MessagingException 配置 */
        @SerializedName("MessagingException")
        var messagingException: MessagingExceptionConfig? = null

        /**
         * The two maps print only their entry counts, so a map with 3 keys shows "3" and a null
         * map shows "null". The nested configs print through their own toString.
         */
        override fun toString(): String =
            "(blockNetworkImageEnable=$blockNetworkImageDisable,hainerConfigReadInSubThread=$hainerConfigReadInSubThread,trackingSwitch=$trackingSwitch,dataFormatByFastJson=$dataFormatByFastJson,BlankScreen=${blankScreen?.toString()},MessagingException=${messagingException?.toString()},ignoredJsApiException=${ignoredJsApiException?.size},autoFinishRebuildActivity=${autoFinishRebuildActivity},ignoredPageException=${ignoredPageException?.size})"
    }

    /**
     * MessagingException 配置
     */
    class MessagingExceptionConfig {

        var ignoreNotImplementedJSAPI: Array<String>? = null

        override fun toString(): String =
            "(ignoreNotImplementedJSAPI=${if (ignoreNotImplementedJSAPI != null) Arrays.toString(ignoreNotImplementedJSAPI) else null})"
    }

    /**
     * 白屏检测配置
     */
    class BlankScreenConfig {

        /** 白屏阀值 */
        var blankScreenThreshold = 100

        /** 页面加载后多久触发白屏检测 */
        var detectAfterLoaded: Long = 4

        /**
         * With no JSON overrides this prints "(blankScreenThreshold=100,detectAfterLoaded=4)".
         */
        override fun toString(): String =
            "(blankScreenThreshold=$blankScreenThreshold,detectAfterLoaded=$detectAfterLoaded)"
    }

    /**
     * http & ssl 安全配置
     */
    class SecurityConfig {

        /** 黑名单是否加载提示页  */
        var isLoadTipPageForBlackList: Boolean = false

        /** http 白名单  */
        var httpWhiteList: Array<String>? = null

        /** 是否拦截  ssl 异常  */
        var interceptSslError: Boolean = true

        /** ssl 证书校验 的 BlackList */
        var sslBlackList: Array<String>? = null

        /** ssl 证书校验 的 WhiteList */
        var sslWhiteList: Array<String>? = null

        /**
         * Each of the three lists is null-checked on its own, so one missing list prints "null"
         * while the others still show their contents.
         */
        override fun toString(): String {
            return "SecurityConfig(isLoadTipPageForBlackList=$isLoadTipPageForBlackList,httpWhiteList=${if (httpWhiteList != null) Arrays.toString(httpWhiteList) else null},sslBlackList=${if (sslBlackList != null) Arrays.toString(sslBlackList) else null},sslWhiteList=${if (sslWhiteList != null) Arrays.toString(sslWhiteList) else null},interceptSslError=${interceptSslError})"
        }
    }

    /** 安全配置 */
    var securityConfig: SecurityConfig? = null

    /**
     * Only version, browser, scheme, exceptionToggle and securityConfig appear in the text. The
     * browser map prints through HashMap's own toString.
     */
    override fun toString(): String =
        "HainerUrlConfigData(version=$version, browser=$browser, scheme=${if (scheme != null) Arrays.toString(scheme) else null}, ExceptionToggle=$exceptionToggle)，securityConfig=$securityConfig"
}
