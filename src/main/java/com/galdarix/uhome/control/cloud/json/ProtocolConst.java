/*
 * Collects the string message-type names that identify cloud and MQTT-proxy messages, so senders
 * and parsers can match a JSON message to its kind against one shared value. Two-way exchanges
 * come as pairs: the request value ends in "_req" and the response value is the same text ending
 * in "_resp". One-way pushes end in "_notify". Every member is a public static final String
 * literal, which makes it a compile-time constant that Java copies into each class that reads it.
 * Changing a value here therefore needs every user recompiled, or the old text keeps being sent
 * and matched.
 */
package com.galdarix.uhome.control.cloud.json;

/**
 * Only static constants live here; nothing is created or changed at run time.
 */
public class ProtocolConst {

    /**
     * Mqtt初次ping app msg
     */
    public static final String ERQ_INIT_MQTT_PING = "init_mqtt_ping_req";
    /**
     * Mqtt初次ping app msg
     */
    public static final String RESP_INIT_MQTT_PING = "init_mqtt_ping_resp";
    /**
     * Mqtt新增的mqtt ping
     */
    public static final String ERQ_NEW_MQTT_PING = "new_mqtt_ping_req";
    /**
     * Mqtt新增的mqtt ping
     */
    public static final String RESP_NEW_MQTT_PING = "new_mqtt_ping_resp";
    /**
     * cloud 状态变更
     */
    public static final String NOTIFY_CLOUD_STATE = "cloud_state_notify";
    /**
     * mqtt-proxy业务类型通用请求
     */
    public static final String REQ_MQTT_BUSIN_COMMON = "mqtt_proxy_busin_type_common_req";
    /**
     * mqtt-proxy业务类型通用请求响应
     */
    public static final String RESP_MQTT_BUSIN_COMMON = "mqtt_proxy_busin_type_common_resp";

    /**
     * 开启用户绑定授权时间窗
     */
    public static final String REQ_CLOUD_OPEN_USER_BIND_TIME_WINDOW = "cloud_open_user_bind_time_window_req";
    /**
     * 开启用户绑定授权时间窗响应
     */
    public static final String RESP_CLOUD_OPEN_USER_BIND_TIME_WINDOW = "cloud_open_user_bind_time_window_resp";
    /**
     * 转发视频下行消息
     */
    public static final String REQ_VIDEO_TRANSFER_DOWN_MSG = "video_transfer_down_msg_req";
    /**
     * 转发视频下行消息响应
     */
    public static final String RESP_VIDEO_TRANSFER_DOWN_MSG = "video_transfer_down_msg_resp";
    /**
     * 从云端添加设备列表
     */
    public static final String NOTIFY_CLOUD_DEVICES_ADD = "devices_cloud_add_notify";
    /**
     * 从云端添加设备
     */
    public static final String NOTIFY_CLOUD_DEVICE_ADD = "device_cloud_add_notify";
    /**
     * 云端业务通知
     */
    public static final String NOTIFY_CLOUD_BUSINESS = "cloud_business_notify";
    /**
     * 设备离线原因
     */
    public static final String NOTIFY_DEVICE_ACTIVE_OFFLINE_CAUSE = "device_activeofflinecause_notify";
    /**
     * 设备注册
     */
    public static final String NOTIFY_DEVICE_REGISTER = "device_register_notify";
    /**
     * 设备删除
     */
    public static final String NOTIFY_DEVICE_DEL = "device_delete_notify";
    /**
     * 设备解注册
     */
    public static final String NOTIFY_DEVICE_UNREGISTER = "device_unregister_notify";

    /**
     * NOTIFY_DEVICE_BIND and NOTIFY_DEVICE_BIND_STATE are two different messages whose values
     * differ only by "_state", so a prefix test on "device_bind" would match both.
     */
    public static final String NOTIFY_DEVICE_BIND = "device_bind_notify";
    public static final String NOTIFY_DEVICE_BIND_STATE = "device_bind_state_notify";

    public static final String NOTIFY_DEVICE_UNBIND = "device_unbind_notify";
    /**
     * "device_add_notify" is distinct from NOTIFY_CLOUD_DEVICE_ADD's "device_cloud_add_notify"
     * above; only the word order differs, so keep them apart when routing.
     */
    public static final String NOTIFY_DEVICE_ADD = "device_add_notify";

    public static final String NOTIFY_DEVICE_CLOUD_ONLINE_STATE = "device_cloud_online_state_notify";
    public static final String NOTIFY_INVALID_TOKEN = "invalid_token_notify";
    public static final String NOTIFY_TRACE_CB = "cloud_trace_cb_notify";
    public static final String NOTIFY_RESOURCE_CONNECT_STATE = "resource_connect_state_notify";
    public static final String NOTIFY_RESOURCE_DATA = "resource_data_notify";
    public static final String NOTIFY_RESOURCE_EVENT = "resource_event_notify";
    /**
     * The Java name speaks of slave-device binding, but the value is the general
     * "business_msg_notify". Look this message up by its text, not its name, and do not mix it up
     * with NOTIFY_CLOUD_BUSINESS, whose value is "cloud_business_notify".
     */
    public static final String NOTIFY_SLAVE_DEVICE_BIND = "business_msg_notify";

    /**
     * 保存设备版本
     */
    public static final String REQ_SAVE_DEVICE_VERSION = "save_device_version_req";
    /**
     * Each RESP_ constant keeps the text of the REQ_ constant just above it with "_req" replaced
     * by "_resp". For example, "save_device_version_req" pairs with "save_device_version_resp", so
     * rename both sides together.
     */
    public static final String RESP_SAVE_DEVICE_VERSION = "save_device_version_resp";

    /**
     * 更新设备版本V2
     */
    public static final String REQ_UPDATE_DEVICE_V2_VERSION = "update_device_version_v2_req";
    /**
     * The V2 pair is a separate message from the plain update pair below, and both values start
     * with "update_device_version". A prefix test on that text would therefore catch
     * "update_device_version_v2_req" as well as "update_device_version_req".
     */
    public static final String RESP_UPDATE_DEVICE_V2_VERSION = "update_device_version_v2_resp";

    /**
     * 更新设备版本
     */
    public static final String REQ_UPDATE_DEVICE_VERSION = "update_device_version_req";
    public static final String RESP_UPDATE_DEVICE_VERSION = "update_device_version_resp";

    /**
     * 设置设备时区
     */
    public static final String REQ_SET_DEVICE_TIME_ZONE = "cloud_set_device_time_zone_req";
    /**
     * Unlike most device requests here, both time-zone values begin with "cloud_" even though the
     * Java names do not.
     */
    public static final String RESP_SET_DEVICE_TIME_ZONE = "cloud_set_device_time_zone_resp";

    /**
     * 获取设备时区
     */
    public static final String REQ_GET_DEVICE_TIME_ZONE = "cloud_get_device_time_zone_req";
    public static final String RESP_GET_DEVICE_TIME_ZONE = "cloud_get_device_time_zone_resp";

    /**
     * 启动FOTA
     */
    public static final String REQ_DEVICE_START_FOTA = "device_start_fota_req";
    public static final String RESP_DEVICE_START_FOTA = "device_start_fota_resp";
    /**
     * 启动板FOTA
     */
    public static final String REQ_BOARD_FOTA = "device_start_board_fota_req";
    /**
     * The Java name says BOARD_FOTA, but the value "device_start_board_fota_req" shares
     * "device_start" with REQ_DEVICE_START_FOTA; the two differ only by "board_".
     */
    public static final String RESP_BOARD_FOTA = "device_start_board_fota_resp";
    /**
     * 上报板端升级状态
     */
    public static final String NOTIFY_FOTA_STATUS = "device_board_fota_status_notify";
    /**
     * 用户确认升级
     */
    public static final String REQ_USER_CONFIRM_FOTA = "user_confirm_fota_req";
    public static final String RESP_USER_CONFIRM_FOTA = "user_confirm_fota_resp";
    /**
     * 拉取FOTA升级状态
     */
    public static final String REQ_FETCH_FOTA_STATUS = "device_get_fota_status_req";
    /**
     * The value uses "get" where the Java name uses FETCH ("device_get_fota_status_req"), so
     * searching payloads for "fetch" will not find it.
     */
    public static final String RESP_FETCH_FOTA_STATUS = "device_get_fota_status_resp";

    /**
     * 设备进入uMesh配对
     */
    public static final String REQ_DEVICE_ENTER_UMESH_PAIR = "device_enter_umesh_pair_req";
    public static final String RESP_DEVICE_ENTER_UMESH_PAIR = "device_enter_umesh_pair_resp";
    /**
     * 设备退出（关闭）uMesh配对
     */
    public static final String REQ_DEVICE_REMOVE_UMESH_PAIR = "device_remove_umesh_pair_req";
    public static final String RESP_DEVICE_REMOVE_UMESH_PAIR = "device_remove_umesh_pair_resp";
    /**
     * 设备加密请求
     */
    public static final String REQ_DEVICE_ENCRYPT_DATA = "device_encrypt_data_with_localkey_req";
    /**
     * 设备加密请求响应
     */
    public static final String RESP_DEVICE_ENCRYPT_DATA = "device_encrypt_data_with_localkey_resp";

    /**
     * 网关发起配对初始化
     */
    public static final String REQ_GATEWAY_START_PAIRING = "gateway_start_pairing_req";
    /**
     * 网关发起配对初始化响应
     */
    public static final String RESP_GATEWAY_START_PAIRING = "gateway_start_pairing_resp";

}
