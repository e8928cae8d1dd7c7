/*
 * String keys shared by the device plugin actions: listener ids, argument names read from Nebula
 * and Flutter call arguments, names of change and alarm events, and function and notification keys
 * for quick-bind and wake-up. Each group is a nested interface, so its fields are implicitly
 * public static final constants and callers refer to them through the group, as in
 * FlutterParam.DEVICE_ID.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin;

public interface UpPluginDeviceParam {
    /**
     * The value of SUBSCRIBE_DEVICE_CHANGE begins in lower case while the other three begin in
     * upper case; these are exact string values, so keep each one as written.
     */
    interface SubscribeListenerId {
        String SUBSCRIBE_RESOURCE = "SubscribeResource";
        String SUBSCRIBE_DECODE_RESOURCE = "SubscribeDecodeResource";
        String SUBSCRIBE_NEW_DEVICE_LIST_CHANGE = "SubscribeNewDeviceListChange";
        String SUBSCRIBE_DEVICE_CHANGE = "subscribeDeviceChange";
    }

    /**
     * GetDeviceAttributeByDeviceIdAction reads DEVICE_ID as a string, and
     * SubscribeDeviceChangeByDeviceIdsAction reads DEVICE_IDS as a JSON array of ids.
     */
    interface NebulaParam {
        String DEVICE_ID = "deviceId";
        String DEVICE_IDS = "deviceIds";
        String RES_NAME = "resName";
    }

    /**
     * DEVICE_ID has the same value as NebulaParam.DEVICE_ID. SUB_DEV_ID and SUB_DEVICE_ID are
     * different keys, and ExecuteCommonDeviceOperationAction reads COMMAND, not COMMANDS.
     */
    interface FlutterParam {
        String TO_FLUTTER_MESSAGE_NAME = "messageName";
        String TO_FLUTTER_MSG_DATA_BATCH_DEVICE_INFO = "batchDeviceInfo";
        String FLUTTER_MSG_BATCH_DEVICE_CHANGE = "BatchDeviceChange";
        String DEVICE_ID = "deviceId";
        String SUB_DEV_ID = "subDevId";
        String COMMAND = "command";
        String COMMANDS = "commands";
        String GROUP_NAME = "groupName";
        String SUB_DEVICE_ID = "subDeviceId";
        String EVENT_NAME = "eventName";
        String FAMILY_ID = "familyId";
        String IMMEDIATE = "immediate";
    }

    /**
     * Constants prefixed PUBLIC_ still hold values that start with "publish", so the value, not
     * the constant name, is the event string.
     */
    interface NebulaOnChangeParam {
        String PUBLISH_NEW_DEVICE_CHANGE = "publishNewDeviceChange";
        String PUBLISH_NEW_SUB_DEV_LIST_CHANGE = "publishNewSubDevListChange";
        String PUBLIC_NEW_DEV_ALARM = "publishNewDeviceAlarm";
        String PUBLIC_NEW_SUB_DEV_ALARM = "publishNewSubDevAlarm";
        String PUBLIC_NEW_SUB_DEV_CHANGE = "publishNewSubDevChange";
        String PUBLIC_BLE_REAL_TIME_DATA_CHANGE = "publishBleRealTimeDataChange";
        String PUBLIC_BLE_HISTORY_DATA_CHANGE = "publishBleHistoryDataChange";
        String PUBLIC_BOARD_FOTA_STATUS = "publishBoardFotaStatus";
        String ON_UPLUS_REPORT_DEVICE_RECEIVE = "onUplusReportDeviceReceive";
    }

    /**
     * Every value here ends in "ForDevice", the same pattern as the ACTION strings of the action
     * classes.
     */
    interface QuickBindFunction {
        String UPDATE_ROUTER_INFO = "updateRouterInfoForDevice";
        String CONNECT_DEVICE = "connectDeviceForDevice";
        String DISCONNECT_DEVICE = "disconnectDeviceForDevice";
        String BIND_DEVICE_WITHOUT_WIFI = "bindDeviceWithoutWifiForDevice";
        String QC_CONNECT_DEVICE = "qcConnectDeviceForDevice";
        String QC_DISCONNECT_DEVICE = "qcDisconnectDeviceForDevice";
    }

    /**
     * KEY_RETURN_BIND_DEVICEID has the same value as FlutterParam.DEVICE_ID.
     */
    interface QuickBindNotifyAttrKey {
        String KEY_BIND_ROUTERINFO = "routerInfo";
        String KEY_RETURN_ROUTER_INFO_UPLUSID = "uplusId";
        String KEY_RETURN_ROUTER_INFO_PROGRESS = "updateProgress";
        String KEY_RETURN_BIND_DEVICEID = "deviceId";
        String KEY_RETURN_BIND_PROGRESS = "bindProgress";
    }

    interface WakeUpFunction {
        String WAKE_UP = "wakeUpForDevice";
    }
}
