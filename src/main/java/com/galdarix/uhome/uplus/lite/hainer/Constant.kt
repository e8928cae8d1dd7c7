package com.galdarix.uhome.uplus.lite.hainer

/**
 * Shared keys, values and report names for the H5 container.
 */
object Constant {
    const val TAG = "H5Container::"
    /**
     * %s is filled with an id, e.g. "12" gives "JAVA_CB_12".
     */
    const val CALLBACK_ID_FORMAT = "JAVA_CB_%s"
    const val UNDERLINE_STR = "_"

    //JS_FRAMEWORK
    const val JS_FRAMEWORK_SRC = "hainer/jsframework.js"

    //页面离线加载失败，默认兜底页面
    const val DEFAULT_PAGE_ERROR = "https://virtual.host.example/file:///android_asset/hainer/error.html"

    /**
     * Key under which the page URL to load is passed.
     */
    const val KEY_LOAD_URL = "h5LoadUrl"

    /**
     * %s is wrapped in single quotes, so the argument reaches JS as a string literal and must not
     * hold an unescaped single quote.
     */
    const val JS_HANDLE_MESSAGE_FROM_JAVA =
        "javascript:AlipayJSBridge._handleMessageFromNative('%s');"

    /**
     * %s is inserted without quotes, so the argument must already be a valid JS expression such as
     * a JSON object.
     */
    const val JS_HANDLE_MESSAGE_FROM_JAVA_FAST_JSON =
        "javascript:AlipayJSBridge._handleMessageFromNative(%s);"

    //类型:混合
    const val CONTAINER_TYPE_HYBRID = "1"

    //类型:通用JS桥
    const val CONTAINER_TYPE_JSBRIDGE = "0"

    //类型:浏览器
    const val CONTAINER_TYPE_BROWSER = "4"

    //类型:Hainer
    const val CONTAINER_TYPE_HAINER = "5"

    //类型:系统WebView
    const val CONTAINER_TYPE_SYS_WEB = "6"

    //容器类型
    const val KEY_CONTAINER_TYPE = "container_type"

    //是否允许加载 http 页面
    const val KEY_LOAD_HTTP_PAGE_ENABLE = "container_load_http_page_enable"

    //是否为设备资源
    const val IS_DEVICE_RESOURCE = "isDeviceResource"

    //是否为设备资源
    const val KEY_IS_DEVICE_RESOURCE = "isDeviceResource"

    //设备资源标识值
    const val DEVICE_RESOURCE = "1"

    //设备类型
    const val DEVICE_TYPE_CODE = "deviceType"

    //设备的型号
    const val MODEL = "model"

    //设备产品号
    const val PRODUCT_NO = "prodNo"

    //设备联网类型
    const val DEVICE_NET_TYPE = "deviceNetType"

    //动画类型
    const val PARAM_PAGE_ANIM = "page_anim"

    //弹窗动画
    const val PAGE_ANIM_POP = "anim_pop"

    //进度条动画100
    const val PROGRESS_100 = 100
    //进度条动画99
    const val PROGRESS_99 = 99

    //安全策略类型id
    const val TYPE_ID = "typeid"
    //安全策略类型(http 页面访问)
    const val TYPE_HTTP_PAGE_ERROR = "h5_safe_http_page"
    //安全策略类型(资源 http 访问)
    const val TYPE_HTTP_RES_ERROR = "h5_safe_http_resource"
    //安全策略类型(https 资源黑名单)
    const val TYPE_HTTPS_BLACK_ERROR = "h5_safe_https_blacklist"
    //安全策略类型(https 证书问题)
    const val TYPE_SSL_ERROR = "h5_safe_ssl_error"

    //本地虚拟域名
    const val  LOCAL_VIRTUAL = "https://virtual.host.example/"

    //不安全页面提示页
    const val PAGE_INSECURE = "file:///android_asset/insecure/index.html"

    //不安全页面提示页,带 show_title_bar 参数
    const val PAGE_NO_TITLE_INSECURE = PAGE_INSECURE + "?show_title_bar=true"

    //不安全页面提示页,沉浸式
    const val PAGE_IMMERSIVE_INSECURE = PAGE_INSECURE + "?underneathStatusBar=1"

    //Android端标题栏界面容器背景色
    const val KEY_PAGE_TITLE_COLOR = "page_title_color"

    //安卓端标题栏标题
    const val KEY_PAGE_TITLE = "page_title"

    //是否需要显示标题
    const val KEY_SHOW_TITLE_BAR = "show_title_bar"
    //是否需要显示标题(老url的key)
    const val KEY_SHOW_TITLE_BAR_OLD = "isShowTitle"

    //安卓端容器界面显示沉浸式专用
    const val KEY_UNDERNEATH_STATUS_BAR = "underneathStatusBar"

    //Hainer Java 异常上报
    const val REPORT_NAME_NATIVE_EXCEPTION = "Hainer-Java-NativeException"
    /**
     * Each reason name is its report name without the "Hainer-Java-" prefix; keep the pairs in
     * step when adding one.
     */
    const val REASON_NAME_NATIVE_EXCEPTION = "NativeException"

    //Hainer Java 白屏上报
    const val REPORT_NAME_BLANK_SCREEN = "Hainer-Java-BlankScreen"
    const val REASON_NAME_BLANK_SCREEN = "BlankScreen"

    /**
     * Key for the flag that shows the loading view.
     */
    const val KEY_SHOW_LOADING_VIEW = "showLoadingView"

    //Hainer Java 页面加载异常上报
    const val REPORT_NAME_LOADING_FAILURE = "Hainer-Java-LoadingFailure"
    const val REASON_NAME_LOADING_FAILURE = "LoadingFailure"

    /**
     * Report name for messaging failures; its reason is the name without the "Hainer-Java-"
     * prefix.
     */
    const val REPORT_NAME_MESSAGING_EXCEPTION = "Hainer-Java-MessagingException"

    const val REASON_NAME_MESSAGING_EXCEPTION = "MessagingException"

    //Hainer Java 加载文件未找到异常上报
    const val REPORT_NAME_FILE_NOT_FOUND = "Hainer-Java-FileNotFoundException"
    const val REASON_NAME_FILE_NOT_FOUND = "FileNotFoundException"

    //Hainer Java 加载页面超时上报
    const val REPORT_NAME_LOADING_TIMEOUT = "Hainer-Java-LoadingTimeout"
    const val REASON_NAME_LOADING_TIMEOUT = "LoadingTimeout"

    //Hainer Java scheme 捕获异常上报
    const val REPORT_NAME_SCHEME = "Hainer-Java-SchemeCatch"
    /**
     * Reason paired with the scheme catch report.
     */
    const val REASON_NAME_SCHEME = "SchemeCatch"

    //Hainer Java X5 安装异常
    const val REASON_NAME_X5_INSTALL_EXCEPTION = "X5InstallException"

    //h5是否使用全局参数上报埋点
    const val KEY_TRACKING_SWITCH_HAINER = "trackingSwitch"

    //H5容器资源升级监测标识
    const val KEY_RESOURCE_UPGRADE_MONITOR = "resUpgradeMonitor"

    //标识是否使用H5容器广告相关功能
    const val KEY_IS_SHOW_AD = "adshow"

    //广告 是否可点击
    const val KEY_IS_AD_BUTTON = "adbutton"

    //是否显示关闭按钮
    const val KEY_IS_AD_SHOW_CLOSE = "adshowclose"

    //广告文案
    const val KEY_IS_AD_TEXT = "adtext"

    //广告 url
    const val KEY_IS_AD_URL = "adurl"

    //广告按钮功能
    const val KEY_IS_AD_ACTION = "adaction"

    //H5容器配置是否在子线程读取
    const val KEY_READ_IN_SUBTHREAD = "hainerConfigReadInSubThread"

    //H5容器缓存所需的服务端资源版本号字段
    const val KEY_SERVER_RESOURCE_VERSION = "serverResourceVersion"

    //标识是否使用H5容器全局参数自动关闭开关
    const val KEY_AUTOFINISH_HAINER = "autoFinishRebuildActivity"

    //命令行含hainer debug 开关
    const val KEY_HAINER_DEBUG_ENABLE = "HAINER_DEBUG_ENABLE"

    //命令行含 Hainer debug 开关 开
    const val VALUE_HAINER_DEBUG_TRUE = "HAINER_DEBUG_TRUE"

    //命令行含 Hainer debug 开关 关
    const val VALUE_HAINER_DEBUG_FALSE = "HAINER_DEBUG_FALSE"

    // Hainer WebView Main 版本
    const val KEY_HAINER_WEB_VIEW_MAIN_VERSION = "hainer_web_view_main_version"

    // Hainer WebView 版本
    const val KEY_HAINER_WEB_VIEW_VERSION = "hainer_web_view_version"

    // Hainer 内核中的 userAgent 字符串值
    const val KEY_HAINER_USER_AGENT = "hainer_user_agent"

    //标识是否支持夜间模式
    const val KEY_DARK_MODE = "darkMode"

    //白屏检测阈值
    const val BLANK_SCREEN_THRESHOLD = 100

    //加载完成后开始检测的延迟值
    const val DETECT_AFTER_LOADED = 4L
}
