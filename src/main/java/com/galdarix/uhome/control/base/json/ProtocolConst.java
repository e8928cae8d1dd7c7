/*
 * Collects the fixed string identifiers for device online states and for the notify, response and
 * request messages in this JSON layer, with no methods or state of its own. Most message names
 * follow a suffix rule, _notify, _resp or _req, and many requests share their stem with a
 * response, for example device_attr_read_req and device_attr_read_resp. Code that matches messages
 * depends on the exact string text, so renaming a field is harmless but editing a value changes
 * what gets matched.
 */
package com.galdarix.uhome.control.base.json;

public class ProtocolConst {

    /**
     * The first three states feed into ONLINE_STATE_PATTERN below; as literal static final Strings
     * they are compile-time constants, so other classes copy them in when compiled and must be
     * rebuilt if a value changes.
     */
    public static final String ONLINE_STATE_CONNECT_FAILED = "CONNECT_FAILED";
    public static final String ONLINE_STATE_CONNECTING = "CONNECTING";
    public static final String ONLINE_STATE_CONNECTED = "CONNECTED";

    /**
     * OFFLINE stands apart from the three connection states and is not part of
     * ONLINE_STATE_PATTERN.
     */
    public static final String ONLINE_STATE_OFFLINE = "OFFLINE";

    /**
     * Built once at class load by String.format, which joins the three connection-state values
     * into one regular expression by alternation; because it calls format it is not a compile-time
     * constant, unlike the fields around it.
     */
    public static final String ONLINE_STATE_PATTERN =
            String.format("^%s|%s|%s$", ONLINE_STATE_CONNECT_FAILED, ONLINE_STATE_CONNECTING, ONLINE_STATE_CONNECTED);


    public static final String ONLINE_STATE_PREFIX = "STATUS_";


    /**
     * Notify names end in _notify, and none of them has a matching _req entry in this class.
     */
    public static final String NOTIFY_DEVICE_STATE = "device_state_notify";
    public static final String NOTIFY_DEVICE_BASE_INFO = "device_base_info_notify";
    public static final String NOTIFY_DEVICE_EVENT = "device_event_notify";
    public static final String NOTIFY_DEVICE_ALARM = "device_alarm_notify";
    public static final String NOTIFY_DEVICE_ATTR = "device_attr_notify";
    public static final String NOTIFY_DEVICE_BLE_ADV_EPP = "device_ble_adv_epp_notify";
    /**
     * 通知设备绑定通道认证成功
     */
    public static final String NOTIFY_AUTHENTICATION_SUCCESS = "device_authentication_success_notify";

    public static final String NOTIFY_UCOM_TRACE_CB = "ucom_trace_cb_notify";

    public static final String NOTIFY_UCOM_GEN_TT = "ucom_gen_tt_notify";

    /**
     * This notify shares its stem with the begin and end request and response constants for the
     * router SSID and password update further down.
     */
    public static final String NOTIFY_UPDATE_ROUTER_SSID_PASSWORD = "update_router_ssid_password_notify";
    /**
     * cloudResponse
     */
    public static final String RESP_CLOUD_GET_DEVICE_INFO = "cloud_get_device_info_resp";
    public static final String RESP_CLOUD_BIND_DEVICE = "cloud_bind_device_resp";
    /**
     * 返回物品绑定结果
     */
    public static final String RESP_CLOUD_GET_DEVICE_BIND_RESULT = "cloud_get_device_bind_result_resp";
    /**
     * 获取设备的绑定信息
     */
    public static final String RESP_DEVICE_BIND_INFO = "device_get_bind_info_resp";
    /**
     * deviceResponse
     */
    public static final String RESP_DEVICE_CONNECT = "device_connect_resp";
    public static final String RESP_DEVICE_DISCONNECT = "device_disconnect_resp";
    public static final String RESP_DEVICE_GET_STATE = "device_get_state_resp";
    public static final String RESP_DEVICE_ATTR_READ = "device_attr_read_resp";
    public static final String RESP_DEVICE_ATTR_WRITE = "device_attr_write_resp";
    public static final String RESP_DEVICE_OPER = "device_oper_resp";
    public static final String RESP_DEVICE_GET_CACHE_PROPERTY = "device_get_all_property_cache_resp";
    public static final String RESP_DEVICE_GET_CACHE_ALARM = "device_get_all_alarm_cache_resp";
    public static final String RESP_DEVICE_GET_NETWORK_QUALITY = "device_get_network_quality_resp";
    public static final String RESP_DEVICE_AUTHENTICATION = "device_authentication_resp";
    /**
     * The value starts with get_device rather than device_get, unlike the neighbouring device
     * responses, so it must be matched by its exact text.
     */
    public static final String RESP_DEVICE_MODULE_INFO = "get_device_module_info_resp";

    public static final String RESP_DEVICE_GET_UMESH_SWITCH = "device_get_umesh_switch_resp";
    public static final String RESP_DEVICE_SET_UMESH_SWITCH = "device_set_umesh_switch_resp";
    public static final String RESP_DEVICE_SET_GATEWAY = "device_set_gateway_resp";
    /**
     * Although the stem contains notify, this is a response paired with REQ_DEVICE_UNBIND_NOTIFY,
     * and it is not among the notify constants above.
     */
    public static final String RESP_DEVICE_UNBIND_NOTIFY = "device_unbind_notify_resp";
    public static final String RESP_BLE_MESH_SELF_NODE_INFO = "ble_mesh_self_node_info_resp";
    public static final String RESP_UPDATE_IV_INDEX = "update_iv_index_resp";

    public static final String RESP_BEGIN_UPDATE_ROUTER_SSID_PASSWORD = "begin_update_router_ssid_password_resp";

    public static final String RESP_END_UPDATE_ROUTER_SSID_PASSWORD = "end_update_router_ssid_password_resp";

    /**
     * deviceRequest
     */
    public static final String REQ_DEVICE_CONNECT = "device_connect_req";
    public static final String REQ_DEVICE_DISCONNECT = "device_disconnect_req";
    public static final String REQ_DEVICE_GET_STATE = "device_get_state_req";
    public static final String REQ_DEVICE_ATTR_READ = "device_attr_read_req";
    public static final String REQ_DEVICE_ATTR_WRITE = "device_attr_write_req";
    public static final String REQ_DEVICE_OPER = "device_oper_req";
    public static final String REQ_DEVICE_GET_CACHE_PROPERTY = "device_get_all_property_cache_req";
    public static final String REQ_DEVICE_GET_CACHE_ALARM = "device_get_all_alarm_cache_req";
    /**
     * cloudRequest
     */
    public static final String REQ_CLOUD_GET_DEVICE_LIST = "cloud_get_device_list_req";
    /**
     * REQ_CLOUD_GET_DEVICE_LIST just above has no _resp counterpart in this class, while this
     * request pairs with RESP_CLOUD_GET_DEVICE_INFO.
     */
    public static final String REQ_CLOUD_GET_DEVICE_INFO = "cloud_get_device_info_req";
    /**
     * 绑定物联网设备
     */
    public static final String REQ_CLOUD_BIND_DEVICE = "cloud_bind_device_req";
    /**
     * 轮询物品是否绑定成功
     */
    public static final String REQ_CLOUD_GET_DEVICE_BIND_RESULT = "cloud_get_device_bind_result_req";
    /**
     * 获取设备的绑定信息
     */
    public static final String REQ_DEVICE_BIND_INFO = "device_get_bind_info_req";
    /**
     * 订阅或者解订阅
     */
    public static final String REQ_SUBSCRIBE_PROFILE = "ucom_subscribe_profile_req";

    /**
     * The subscribe and unsubscribe requests use a ucom_ prefix and have no matching _resp
     * constant here.
     */
    public static final String REQ_UNSUBSCRIBE_PROFILE = "ucom_unsubscribe_profile_req";
    /**
     * 安全设备授权
     */
    public static final String REQ_DEVICE_AUTHENTICATION = "device_authentication_req";
    /**
     * 获取设备网络质量
     */
    public static final String REQ_DEVICE_GET_NETWORK_QUALITY = "device_get_network_quality_req";
    /**
     * 获取设备的模组信息
     */
    public static final String REQ_DEVICE_MODULE_INFO = "get_device_module_info_req";

    public static final String REQ_DEVICE_GET_UMESH_SWITCH = "device_get_umesh_switch_req";

    public static final String REQ_DEVICE_SET_UMESH_SWITCH = "device_set_umesh_switch_req";
    public static final String REQ_DEVICE_UNBIND_NOTIFY = "device_unbind_notify_req";
    public static final String REQ_DEVICE_SET_GATEWAY = "device_set_gateway_req";
    public static final String REQ_BLE_MESH_SELF_NODE_INFO = "ble_mesh_self_node_info_req";
    public static final String REQ_UPDATE_IV_INDEX = "update_iv_index_req";

    /**
     * The begin and end requests each have their own _resp constant above,
     * RESP_BEGIN_UPDATE_ROUTER_SSID_PASSWORD and RESP_END_UPDATE_ROUTER_SSID_PASSWORD.
     */
    public static final String REQ_BEGIN_UPDATE_ROUTER_SSID_PASSWORD = "begin_update_router_ssid_password_req";

    public static final String REQ_END_UPDATE_ROUTER_SSID_PASSWORD = "end_update_router_ssid_password_req";
}
