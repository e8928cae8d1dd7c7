/*
 * Holds the string names of bind events as constants.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.bind;

public class BindEvent {

    /**
     * 绑定成功
     */
    public static final String BIND_EVENT_BIND_DEVICE_SUCCESS = "success";
    /**
     * 绑定失败
     */
    public static final String BIND_EVENT_FAILURE = "failure";

    /**
     * SoftApBind sends this value to BindCallback.onEvent from switchNetworkNotify, with no
     * progress object attached.
     */
    public static final String BIND_EVENT_SWITCH_WIFI = "switch_wifi";
    /**
     * 设备配置
     */
    public static final String BIND_EVENT_CONFIG_INFO = "config";
    /**
     * 连接设备
     */
    public static final String BIND_EVENT_CONNECT_DEVICE = "connect";

    public static final String BIND_EVENT_VERIFICATION = "verification";
    /**
     * 绑定设备
     */
    public static final String BIND_EVENT_BIND_DEVICE = "bind";
    /**
     * 更新升级
     */
    public static final String BIND_EVENT_UPDATING = "update";
}
