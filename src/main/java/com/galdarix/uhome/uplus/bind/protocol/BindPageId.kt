package com.galdarix.uhome.uplus.bind.protocol

/**
 * 目标跳转页面的代码
 *
 * 若无特殊说明，为接口标准化中机器人对话步骤中的英文代码
 */
enum class BindPageId(val pageId: String) {

    /**
     * 设备绑定页面
     */
    PAGE_HOME_BINDHOME("selectBindEntrance"),
    /**
     * 设备型号确认页面
     */
    PAGE_MODEL_MANUALSELECTMODEL("selectDevMode"),
    /**
     * 绑定引导页面
     */
    PAGE_STEP_STEPS("bind Guide"),
    /**
     * 填写WiFi密码页面
     */
    PAGE_WIFI_WIFICONNECT("bind ConfigPwd"),
    /**
     * 绑定进度显示页面
     */
    PAGE_BIND_BINDING("showBindProcess"),
    /**
     * 绑定成功页面
     */
    PAGE_FINISH_BINDFINISH("showBindSuccess"),
    /**
     * 绑定失败引导页面
     */
    PAGE_FINISH_BINDFAILED("Bind Faied Guide"),
    /**
     * 设备强提醒弹框页面
     */
    PAGE_DISCOVERY_DISCOVERY("alertBindEntrace"),
    /**
     * 型号查询页面
     */
    PAGE_SEARCH_SEARCHPAGE("SearchPage"),
    /**
     * 第三方型号补充页面
     */
    PAGE_MODELADDITIONAL_SUPPLEMENT("DeviceModelAdditional"),
    /**
     * 绑定设备详情页面
     */
    PAGE_DEVICE_DETAIL("DeviceDetailPage"),
    /**
     * 登录页面(已登录状态下使用该页面时传入 goToPage 接口的 callback 中的 100，表示不再需要登录操作已完成)
     */
    PAGE_QR_LOGIN("QrLoginPage"),
    /**
     * 网关设备列表页面
     */
    PAGE_GATEWAY_LIST("GateWayList"),
    /**
     * 雷达长按绑定页面
     */
    PAGE_RADAR_LIST("radarPage"),
    /**
     * 扫描绑定二维码页面
     */
    PAGE_BIND_DEV_SCAN("QrPage"),
    /**
     * 连接热点页面
     */
    PAGE_CONNECT_AP("ConnectAp"),
    /**
     * 非首页添加入口弹框页面
     */
    PAGE_DISCOVERY("Discovery"),
    /**
     * 附近绑定引导页面
     */
    PAGE_NEAR_BIND_GUIDE("NearBindGuide"),
    /**
     * 入口页面，参数 prodNo（标识符）
     *
     * uSmart 端标识符为 productNo
     */
    PAGE_HOME_APP("homePage"),
    /**
     * wifi列表页面
     */
    PAGE_WIFI_CHANGE_LIST("bind ConfigPwdChange"),
    /**
     * 固定码配网
     */
    PAGE_NEW_DIRECT_LINK_KEY("NewDirectLinkKey"),
    /**
     * 选择链接方式页面
     */
    PAGE_NEW_DIRECT_LINK_CHOOSE_TYPE("NewDirectLinkChooseType"),
    /**
     * 权限列表页面
     */
    PAGE_PERMISSION_LIST("bind Permission List"),
    /**
     * 仅配网成功页面
     */
    PAGE_ONLY_CONFIG_NETWORK_SUCCESS("onlyConfigNetWorKSuccess")
}
