/*
 * Holds the topic strings that name each JSON message of the Bluetooth local-control protocol.
 * Every request topic ends in _req, every reply in _resp and every notification in _notify, and
 * each constant's REQ_, RESP_ or NOTIFY_ prefix matches that suffix. ControlBaseProtocol maps only
 * the RESP_ and NOTIFY_ strings to payload classes, and none of the REQ_ strings appear there. A
 * topic string is matched as text, so renaming a constant is harmless but editing its value
 * changes which messages it names.
 */
package com.galdarix.uhome.control.local.json;

/**
 * 蓝牙控制协议常量值。
 */

public class ProtocolConst {
    //1 蓝牙设备历史信息获取
    /**
     * 获取蓝牙历史请求话题
     */
    public static final String REQ_DEVICE_GET_BLE_HISTORY = "device_get_ble_history_req";
    /**
     * 获取蓝牙历史应答话题
     */
    public static final String RESP_DEVICE_GET_BLE_HISTORY = "device_get_ble_history_resp";
    /**
     * 取消获取蓝牙历史话题
     */
    public static final String REQ_DEVICE_CANCEL_BLE_HISTORY = "device_cancel_get_ble_history_req";
    /**
     * 取消获取蓝牙历史应答话题
     */
    public static final String RESP_DEVICE_CANCEL_BLE_HISTORY = "device_cancel_get_ble_history_resp";
    /**
     * 蓝牙历史通知话题
     */
    public static final String NOTIFY_BLE_HISTORY = "device_ble_history_notify";
    /**
     * 蓝牙实时信息通知话题
     */
    public static final String NOTIFY_BLE_REAL_TIME = "device_ble_real_time_notify";
    //2 OTA模组更新
    /**
     * OTA模组更新命令触发请求
     */
    public static final String REQ_MODULE_START_OTA = "module_start_ota_req";
    /**
     * OTA模组更新命令触发应答
     */
    public static final String RESP_MODULE_START_OTA = "module_start_ota_resp";
    /**
     * OTA模组更新命令进度通知
     */
    public static final String NOTIFY_MODULE_OTA_PROGRESS = "module_ota_progress_notify";

    //2 OTA组网固件更新
    /**
     * 获取蓝牙OTA升级信息请求
     */
    public static final String REQ_DEVICE_BLE_GET_OTA_INFO = "get_device_ble_ota_info_req";
    /**
     * 获取蓝牙OTA升级信息应答
     */
    public static final String RESP_DEVICE_BLE_GET_OTA_INFO = "get_device_ble_ota_info_resp";
    /**
     * 启动蓝牙OTA升级请求
     */
    public static final String REQ_START_DEVICE_BLE_OTA = "start_device_ble_ota_req";
    /**
     * 启动蓝牙OTA升级应答
     */
    public static final String RESP_START_DEVICE_BLE_OTA = "start_device_ble_ota_resp";
    /**
     * 结束蓝牙OTA升级请求
     */
    public static final String REQ_END_DEVICE_BLE_OTA = "end_device_ble_ota_req";
    /**
     * 结束蓝牙OTA升级应答
     */
    public static final String RESP_END_DEVICE_BLE_OTA = "end_device_ble_ota_resp";

    //OTA组网固件更新通知
    //配置文件准备好通知
    public static final String NOTIFY_CONFIG_FILE_READY = "config_file_ready_notify";
    /**
     * 蓝牙OTA升级进度通知
     */
    public static final String NOTIFY_DEVICE_BLE_OTA_PROGRESS = "device_ble_ota_progress_notify";
    /**
     * 蓝牙OTA升级模块进度通知
     */
    public static final String NOTIFY_DEVICE_BLE_OTA_MODULE_PROGRESS = "device_ble_ota_module_progress_notify";

    //2 蓝牙控制涉及组播操作相关命令定义
    /**
     * 组播创建请求
     */
    public static final String REQ_CREATE_GROUP = "create_group_req";
    /**
     * 组播创建应答
     */
    public static final String RESP_CREATE_GROUP = "create_group_resp";
    /**
     * 组播添加设备请求
     */
    public static final String REQ_ADD_DEVICE_TO_GROUP = "add_device_to_group_req";
    /**
     * 组播添加设备应答
     */
    public static final String RESP_ADD_DEVICE_TO_GROUP = "add_device_to_group_resp";
    /**
     * 组播移除设备请求
     */
    public static final String REQ_REMOVE_DEVICE_FROM_GROUP = "remove_device_from_group_req";
    /**
     * 组播移除设备应答
     */
    public static final String RESP_REMOVE_DEVICE_FROM_GROUP = "remove_device_from_group_resp";
    /**
     * 组播删除请求
     */
    public static final String REQ_DEL_GROUP = "del_group_req";
    /**
     * 组播删除应答
     */
    public static final String RESP_DEL_GROUP = "del_group_resp";

    /**
     * Mesh设备获取版本号
     */
    public static final String REQ_DEVICE_GET_VERSION = "device_get_version_req";
    /**
     * Mesh设备获取版本号
     */
    public static final String RESP_DEVICE_GET_VERSION = "device_get_version_resp";
    /**
     * 获取当前在线的Mesh设备列表
     */
    public static final String REQ_ONLINE_MESH_DEVICE_LIST = "online_mesh_device_list_req";
    /**
     * 获取当前在线的Mesh设备列表
     */
    public static final String RESP_ONLINE_MESH_DEVICE_LIST = "online_mesh_device_list_resp";
    /**
     * 获取FOTA升级任务的当前状态和进度
     */
    public static final String REQ_DEVICE_GET_FOTA_STATUS_AND_VERSION = "device_get_fota_status_and_version_req";
    /**
     * 获取FOTA升级任务的当前状态和进度
     */
    public static final String RESP_DEVICE_GET_FOTA_STATUS_AND_VERSION = "device_get_fota_status_and_version_resp";
    /**
     * 启动组网设备fota升级
     */
    public static final String REQ_START_DEVICE_BLE_OTA_V2 = "start_device_ble_ota_v2_req";
    /**
     * 启动组网设备fota升级
     */
    public static final String RESP_START_DEVICE_BLE_OTA_V2 = "start_device_ble_ota_v2_resp";


    /**
     * Request topic for adding a Mesh network key. It has no Javadoc, unlike most constants here.
     */
    public static final String REQ_MESH_NET_KEY_ADD = "mesh_net_key_add_req";

    /**
     * Reply topic that ControlBaseProtocol maps to MeshDeviceNetKeyAddResp.
     */
    public static final String RESP_MESH_NET_KEY_ADD = "mesh_net_key_add_resp";


    /**
     * 蓝牙子设备删除通知
     */
    public static final String NOTIFY_ONE_KEY_CONNECT_DEVICE_DELETE = "one_key_connect_device_delete_notify";

    /**
     * 发现新的子设备通知
     */
    public static final String NOTIFY_ONE_KEY_CONNECT_DEVICE_ADD = "one_key_connect_device_add_notify";

    //订阅所有待配网设备
    /**
     * 订阅所有待配网设备请求
     */
    public static final String REQ_SUBSCRIBE_CONFIGRABLE_DEVICE_LIST = "subscribe_configrable_device_list_req";
    /**
     * 订阅所有待配网设备应答
     */
    public static final String RESP_SUBSCRIBE_CONFIGRABLE_DEVICE_LIST = "subscribe_configrable_device_list_resp";



    //网关配网开始
    /**
     * 网关通知APP进度的通知
     */
    public static final String NOTIFY_ONE_KEY_CONNECT_PROGRESS = "one_key_connect_progress_notify";


    /**
     * 网关配网
     */
    public static final String REQ_CONFIG_DEVICE_BY_ONE_KEY_CONNECT = "config_device_by_one_key_connect_req";
    /**
     * 网关配网应答
     */
    public static final String RESP_CONFIG_DEVICE_BY_ONE_KEY_CONNECT = "config_device_by_one_key_connect_resp";
    /**
     * 取消订阅所有待配网设备
     */
    public static final String REQ_UNSUBSCRIBE_CONFIGRABLE_DEVICE_LIST = "unsubscribe_configrable_device_list_req";
    /**
     * 取消订阅所有待配网设备。应答
     */
    public static final String RESP_UNSUBSCRIBE_CONFIGRABLE_DEVICE_LIST = "unsubscribe_configrable_device_list_resp";

    //网关配网结束

    public static final String NOTIFY_DEVICE_REPORT_OTA_STATUS_AND_DATA = "device_report_ota_status_and_get_ota_data_notify";

    /**
     * The constant name splits BLE_MESH, but the topic string writes blemesh as one word. Refer to
     * the constant instead of typing the string by hand.
     */
    public static final String REQ_DEVICE_BLE_MESH_CMD = "device_blemesh_cmd_req";
    /**
     * Reply topic that ControlBaseProtocol maps to DeviceBleMeshCmdResp, with the matching request
     * checker.
     */
    public static final String RESP_DEVICE_BLE_MESH_CMD = "device_blemesh_cmd_resp";

    /**
     * Request topic for passing the user token.
     */
    public static final String REQ_USER_TOKEN_UPDATE = "user_token_update_req";
    /**
     * Reply topic that ControlBaseProtocol maps to UserTokenUpdateResp.
     */
    public static final String RESP_USER_TOKEN_UPDATE = "user_token_update_resp";
    /**
     * FOTA升级参数调试
     */
    public static final String REQ_ENABLE_DEVICE_LOG = "device_tt_enable_log_req";
    /**
     * Reply topic that ControlBaseProtocol maps to EnableDeviceLogResp. Only this pair and the
     * debug-info pair below use the device_tt_ prefix.
     */
    public static final String RESP_ENABLE_DEVICE_LOG = "device_tt_enable_log_resp";
    /**
     * FOTA升级参数获取
     */
    public static final String REQ_GET_DEV_DBG_INFO = "device_tt_get_dev_dbg_info_req";
    /**
     * Reply topic that ControlBaseProtocol maps to GetDeviceDebugInfoResp. It is the last reply
     * topic registered there.
     */
    public static final String RESP_GET_DEV_DBG_INFO = "device_tt_get_dev_dbg_info_resp";
}
