/*
 * Defines the message-name strings for the configuration protocol, grouped by feature into
 * request, response and notification names. Each constant's prefix (REQ_, RESP_, NOTIFY_) matches
 * the suffix of its string value (_req, _resp, _notify). ConfigProtocol registers message classes
 * under the RESP_ and NOTIFY_ strings, so changing a value changes which name a class is
 * registered under.
 */
package com.galdarix.uhome.config.json;

public class ProtocolConst {

    public static final String REQ_CONFIG_BLE_DEVICE = "config_ble_device_req";
    public static final String RESP_CONFIG_BLE_DEVICE = "config_ble_device_resp";


    public static final String REQ_BLE_CONFIG = "ble_config_req";
    public static final String RESP_BLE_CONFIG = "ble_config_resp";
    /**
     * BLE config progress is a notification, listed beside the req/resp pair above.
     */
    public static final String NOTIFY_BLE_CONFIG_PROGRESS = "ble_config_progress_notify";

    public static final String REQ_CFG_SET_SIMPLE_PARAM = "ble_config_set_simple_param_req";
    public static final String RESP_CFG_SET_SIMPLE_PARAM = "ble_config_set_simple_param_resp";

    public static final String REQ_DEVICE_BLE_SECURITY_AUTH = "device_ble_security_auth_req";
    public static final String RESP_DEVICE_BLE_SECURITY_AUTH = "device_ble_security_auth_resp";


    /**
     * These three notifications have no matching request constant.
     */
    public static final String NOTIFY_CONFIG_STATE_PROGRESS = "config_progress_notify";
    public static final String NOTIFY_UCOM_CONFIG_STATE = "ucom_config_state_notify";
    public static final String NOTIFY_MODULE_CONFIG_STATE = "module_config_state_notify";

    public static final String REQ_CONFIG_DEVICE_BY_BLE = "config_device_by_ble_req";
    /**
     * Start and stop belong to one feature, but each has its own req/resp pair.
     */
    public static final String REQ_STOP_BLE_CONFIG      = "stop_config_device_by_ble_req";

    public static final String RESP_CONFIG_DEVICE_BY_BLE = "config_device_by_ble_resp";
    public static final String RESP_STOP_BLE_CONFIG = "stop_config_device_by_ble_resp";

    public static final String RESP_BLE_MESH_DEVICE_INFO = "ble_mesh_device_info_resp";
    public static final String REQ_BLE_MESH_DEVICE_INFO = "ble_mesh_device_info_req";

    public static final String REQ_NEW_DIRECT_LINK_BIND = "new_direct_link_bind_req";
    public static final String RESP_NEW_DIRECT_LINK_BIND = "new_direct_link_bind_resp";
    public static final String NOTIFY_NEW_DIRECT_LINK_BIND_PROGRESS = "new_direct_link_bind_progress_notify";

    public static final String RESP_NO_PASS_RX_ACK = "nopassword_rx_ack_resp";
    public static final String REQ_NO_PASS_RX_ACK = "nopassword_rx_ack_req";

    public static final String RESP_DEVICE_GET_WIFI_INFO = "device_get_wifi_info_resp";
    public static final String REQ_DEVICE_GET_WIFI_INFO = "device_get_wifi_info_req";

    public static final String REQ_CONNECT_ROUTER = "connect_router_req";
    public static final String RESP_CONNECT_ROUTER = "connect_router_resp";

    public static final String REQ_DISCONNECT_ROUTER = "disconnect_router_req";
    public static final String RESP_DISCONNECT_ROUTER = "disconnect_router_resp";

    public static final String REQ_GET_ROUTER_INFO = "get_router_info_req";
    public static final String RESP_GET_ROUTER_INFO = "get_router_info_resp";

    public static final String REQ_FIND_HAIER_ROUTER_PLUGIN = "find_haier_router_plugin_req";
    public static final String RESP_FIND_HAIER_ROUTER_PLUGIN = "find_haier_router_plugin_resp";
    
    /**
     * A notification only; no REQ_ or RESP_ constant shares this name.
     */
    public static final String NOTIFY_GET_HAIER_ROUTER_INFO = "get_haier_router_info_notify";

    /**
     * The constant name and its string differ: the string names an errno query, and the string is
     * what gets registered.
     */
    public static final String REQ_SMARTLINK_ERRINFO_GET = "config_get_smartlink_errno_req";
    public static final String RESP_SMARTLINK_ERRINFO_GET = "config_get_smartlink_errno_resp";

    /**
     * REQ_SOFTAP_APLIST_GET carries the value softap_get_config_info_req; code that matches by
     * string sees that value, not the constant name.
     */
    public static final String REQ_SOFTAP_APLIST_GET = "softap_get_config_info_req";
    public static final String REQ_SOFTAP_CONFIG =  "softap_config_req";

    public static final String RESP_SOFTAP_APLIST_GET = "softap_get_config_info_resp";
    public static final String RESP_SOFTAP_CONFIG =  "softap_config_resp";

    //请求获取设备注册信息
    public static final String REQ_GET_DEVICE_REGISTER_INFO = "get_device_register_info_req";
    /**
     * Paired in ConfigProtocol.registerBLEV6 with GetDeviceRegisterInfoResp.
     */
    public static final String RESP_GET_DEVICE_REGISTER_INFO = "get_device_register_info_resp";

    //发起蓝牙GATT连接
    public static final String REQ_DEVICE_BLE_GATT_CONNECT      = "device_ble_gatt_connect_req";
    /**
     * Registered by registerUnSafeBleConnect, which registerBLEV6 also calls.
     */
    public static final String RESP_DEVICE_BLE_GATT_CONNECT     = "device_ble_gatt_connect_resp";

    //关闭蓝牙GATT连接
    public static final String REQ_DEVICE_BLE_GATT_DISCONNECT   = "device_ble_gatt_disconnect_req";
    /**
     * Bound to DeviceBleGattDisconnectResp alongside the connect pair.
     */
    public static final String RESP_DEVICE_BLE_GATT_DISCONNECT  = "device_ble_gatt_disconnect_resp";

}
