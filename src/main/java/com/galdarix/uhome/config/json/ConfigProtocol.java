/*
 * Registers, through ProtocolProcessor's static methods, the message classes for each
 * device-configuration feature. Every method follows one pattern: registerProtocol binds a RESP_
 * or NOTIFY_ name from ProtocolConst to the class for that message, and registerProtocolChecker
 * pairs a request class with the response class expected for it. Notification classes are bound by
 * name only, with no request class paired. Each method is a separate static call that a caller
 * makes for each feature it uses. Only registerBLEV6 calls another of them,
 * registerUnSafeBleConnect.
 */
package com.galdarix.uhome.config.json;

import com.galdarix.uhome.config.json.notify.BleConfigProcessNotify;
import com.galdarix.uhome.config.json.notify.ConfigProcessNotify;
import com.galdarix.uhome.config.json.notify.ConfigStateNotify;
import com.galdarix.uhome.config.json.notify.GetHaierRouterInfoNotify;
import com.galdarix.uhome.config.json.notify.ModuleConfigStateNotify;
import com.galdarix.uhome.config.json.notify.NewDirectLinkBindProgressNotify;
import com.galdarix.uhome.config.json.req.BleCfgSetSimpleParamReq;
import com.galdarix.uhome.config.json.req.BleConfigReq;
import com.galdarix.uhome.config.json.req.BleMeshDeviceInfoReq;
import com.galdarix.uhome.config.json.req.ConfigBLEDeviceReq;
import com.galdarix.uhome.config.json.req.ConfigDeviceByBleReq;
import com.galdarix.uhome.config.json.req.ConfigGetSmartlinkErrNoReq;
import com.galdarix.uhome.config.json.req.ConnectRouterReq;
import com.galdarix.uhome.config.json.req.DeviceBLEGattConnectReq;
import com.galdarix.uhome.config.json.req.DeviceBLEGattDisconnectReq;
import com.galdarix.uhome.config.json.req.DeviceBleSecurityAuthReq;
import com.galdarix.uhome.config.json.req.DeviceGetWifiInfoReq;
import com.galdarix.uhome.config.json.req.DisconnectRouterReq;
import com.galdarix.uhome.config.json.req.FindHairRouterPluginReq;
import com.galdarix.uhome.config.json.req.GetDeviceRegisterInfoReq;
import com.galdarix.uhome.config.json.req.GetRouterInfoReq;
import com.galdarix.uhome.config.json.req.NewDirectLinkBindReq;
import com.galdarix.uhome.config.json.req.NoPasswordRxAckReq;
import com.galdarix.uhome.config.json.req.SoftapConfigReq;
import com.galdarix.uhome.config.json.req.SoftapGetConfigInfoReq;
import com.galdarix.uhome.config.json.req.StopConfigDeviceByBleReq;
import com.galdarix.uhome.config.json.resp.BleCfgSetSimpleParamResp;
import com.galdarix.uhome.config.json.resp.BleConfigResp;
import com.galdarix.uhome.config.json.resp.BleMeshDeviceInfoResp;
import com.galdarix.uhome.config.json.resp.ConfigBLEDeviceResp;
import com.galdarix.uhome.config.json.resp.ConfigDeviceByBleResp;
import com.galdarix.uhome.config.json.resp.ConfigGetSmartlinkErrNoResp;
import com.galdarix.uhome.config.json.resp.ConnectRouterResp;
import com.galdarix.uhome.config.json.resp.DeviceBleGattConnectResp;
import com.galdarix.uhome.config.json.resp.DeviceBleGattDisconnectResp;
import com.galdarix.uhome.config.json.resp.DeviceBleSecurityAuthResp;
import com.galdarix.uhome.config.json.resp.DeviceGetWifiInfoResp;
import com.galdarix.uhome.config.json.resp.DisconnectRouterResp;
import com.galdarix.uhome.config.json.resp.FindHairRouterPluginResp;
import com.galdarix.uhome.config.json.resp.GetDeviceRegisterInfoResp;
import com.galdarix.uhome.config.json.resp.GetRouterInfoResp;
import com.galdarix.uhome.config.json.resp.NewDirectLinkBindResp;
import com.galdarix.uhome.config.json.resp.NoPasswordRxAckResp;
import com.galdarix.uhome.config.json.resp.SoftapConfigResp;
import com.galdarix.uhome.config.json.resp.SoftapGetConfigInfoResp;
import com.galdarix.uhome.config.json.resp.StopConfigDeviceByBleResp;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

public class ConfigProtocol {

    /**
     * Registers the BLE device config and register-info pairs, then the GATT connect and
     * disconnect pairs by calling registerUnSafeBleConnect, so a caller of this method gets both
     * sets. Calling registerUnSafeBleConnect again on its own repeats those four registrations.
     */
    public static void registerBLEV6() {
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_CONFIG_BLE_DEVICE, ConfigBLEDeviceResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_GET_DEVICE_REGISTER_INFO, GetDeviceRegisterInfoResp.class);
        // Checkers take classes, not name strings, so no REQ_ constant from ProtocolConst is
        // needed here.
        ProtocolProcessor.registerProtocolChecker(ConfigBLEDeviceReq.class, ConfigBLEDeviceResp.class);
        ProtocolProcessor.registerProtocolChecker(GetDeviceRegisterInfoReq.class, GetDeviceRegisterInfoResp.class);
        registerUnSafeBleConnect();
    }


    /**
     * The largest group. It registers one progress notification and three responses with their
     * three checker pairs, then three state notifications, then the start and stop config-by-BLE
     * responses with their two checker pairs.
     */
    public static void registerBle() {
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_BLE_CONFIG_PROGRESS, BleConfigProcessNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_BLE_CONFIG, BleConfigResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_CFG_SET_SIMPLE_PARAM, BleCfgSetSimpleParamResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_BLE_SECURITY_AUTH, DeviceBleSecurityAuthResp.class);
        ProtocolProcessor.registerProtocolChecker(BleConfigReq.class, BleConfigResp.class);
        ProtocolProcessor.registerProtocolChecker(BleCfgSetSimpleParamReq.class, BleCfgSetSimpleParamResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceBleSecurityAuthReq.class, DeviceBleSecurityAuthResp.class);
        // These three notification names get no checker; only request/response pairs are paired
        // for checking.
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_CONFIG_STATE_PROGRESS, ConfigProcessNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_UCOM_CONFIG_STATE, ConfigStateNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_MODULE_CONFIG_STATE, ModuleConfigStateNotify.class);

        // Start and stop of configuration by BLE register separately, each with its own response
        // name and its own request class paired for checking.
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_CONFIG_DEVICE_BY_BLE, ConfigDeviceByBleResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_STOP_BLE_CONFIG, StopConfigDeviceByBleResp.class);
        ProtocolProcessor.registerProtocolChecker(ConfigDeviceByBleReq.class, ConfigDeviceByBleResp.class);
        ProtocolProcessor.registerProtocolChecker(StopConfigDeviceByBleReq.class, StopConfigDeviceByBleResp.class);
    }

    /**
     * One request/response pair for BLE mesh device info.
     */
    public static void registerBleMesh() {
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_BLE_MESH_DEVICE_INFO, BleMeshDeviceInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(BleMeshDeviceInfoReq.class, BleMeshDeviceInfoResp.class);
    }

    /**
     * Binding progress is registered as a notification with no checker. The final result is a
     * response whose request class is paired for checking.
     */
    public static void registerNewDirectLink() {
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_NEW_DIRECT_LINK_BIND_PROGRESS, NewDirectLinkBindProgressNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_NEW_DIRECT_LINK_BIND, NewDirectLinkBindResp.class);
        ProtocolProcessor.registerProtocolChecker(NewDirectLinkBindReq.class, NewDirectLinkBindResp.class);
    }

    /**
     * One request/response pair under the RESP_NO_PASS_RX_ACK name.
     */
    public static void registerNoPassword() {
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_NO_PASS_RX_ACK, NoPasswordRxAckResp.class);
        ProtocolProcessor.registerProtocolChecker(NoPasswordRxAckReq.class, NoPasswordRxAckResp.class);
    }


    /**
     * One request/response pair under the RESP_DEVICE_GET_WIFI_INFO name.
     */
    public static void registerPasswordAutoFilling() {
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_GET_WIFI_INFO, DeviceGetWifiInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceGetWifiInfoReq.class, DeviceGetWifiInfoResp.class);
    }

    /**
     * Registers four router operations, each with a response name followed by its request/response
     * checker pair in the same two-step order. The last entry is a notification with no checker.
     */
    public static void registerRouterProtocol() {
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_CONNECT_ROUTER, ConnectRouterResp.class);
        ProtocolProcessor.registerProtocolChecker(ConnectRouterReq.class, ConnectRouterResp.class);

        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DISCONNECT_ROUTER, DisconnectRouterResp.class);
        ProtocolProcessor.registerProtocolChecker(DisconnectRouterReq.class, DisconnectRouterResp.class);

        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_GET_ROUTER_INFO, GetRouterInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(GetRouterInfoReq.class, GetRouterInfoResp.class);

        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_FIND_HAIER_ROUTER_PLUGIN, FindHairRouterPluginResp.class);
        ProtocolProcessor.registerProtocolChecker(FindHairRouterPluginReq.class, FindHairRouterPluginResp.class);

        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_GET_HAIER_ROUTER_INFO, GetHaierRouterInfoNotify.class);
    }

    /**
     * One pair; the response is bound to RESP_SMARTLINK_ERRINFO_GET, whose string value is
     * "config_get_smartlink_errno_resp".
     */
    public static void registerSmartlink() {
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_SMARTLINK_ERRINFO_GET, ConfigGetSmartlinkErrNoResp.class);
        ProtocolProcessor.registerProtocolChecker(ConfigGetSmartlinkErrNoReq.class, ConfigGetSmartlinkErrNoResp.class);
    }

    /**
     * Registers both response names before both checker pairs. RESP_SOFTAP_APLIST_GET binds
     * SoftapGetConfigInfoResp, matching its string value rather than its constant name.
     */
    public static void registerSoftAP() {
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_SOFTAP_APLIST_GET, SoftapGetConfigInfoResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_SOFTAP_CONFIG, SoftapConfigResp.class);
        ProtocolProcessor.registerProtocolChecker(SoftapGetConfigInfoReq.class, SoftapGetConfigInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(SoftapConfigReq.class, SoftapConfigResp.class);
    }

    /**
     * Registers GATT connect and disconnect. registerBLEV6 also calls this method, so a caller
     * that uses both performs these registrations twice.
     */
    public static void registerUnSafeBleConnect(){
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_BLE_GATT_CONNECT, DeviceBleGattConnectResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_BLE_GATT_DISCONNECT, DeviceBleGattDisconnectResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceBLEGattConnectReq.class, DeviceBleGattConnectResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceBLEGattDisconnectReq.class, DeviceBleGattDisconnectResp.class);
    }
}
