/*
 * Fills the shared ProtocolProcessor tables for the device-control messages; none of these
 * mappings exist until register() has run. Each message name is first mapped to the class it is
 * parsed into, covering ten asynchronous notifications and twenty-three responses. Each request
 * class is then paired with its response class. The twenty-three pairs cover exactly the
 * twenty-three response classes named earlier, while the notifications get no pair. Last, a
 * sub-module handler class is registered with SubModuleHandler.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.uhome.control.base.json.notify.DeviceAlarmNotify;
import com.galdarix.uhome.control.base.json.notify.DeviceAttrNotify;
import com.galdarix.uhome.control.base.json.notify.DeviceAuthenticationNotify;
import com.galdarix.uhome.control.base.json.notify.DeviceBaseInfoNotify;
import com.galdarix.uhome.control.base.json.notify.DeviceBleAdvEppNotify;
import com.galdarix.uhome.control.base.json.notify.DeviceEventNotify;
import com.galdarix.uhome.control.base.json.notify.DeviceStateNotify;
import com.galdarix.uhome.control.base.json.notify.UcomGenTTNotify;
import com.galdarix.uhome.control.base.json.notify.UcomTraceCbNotify;
import com.galdarix.uhome.control.base.json.notify.UpdateRouterSsidPasswordNotify;
import com.galdarix.uhome.control.base.json.req.BeginUpdateRouterSsidPasswordReq;
import com.galdarix.uhome.control.base.json.req.BleMeshSelfNodeInfoReq;
import com.galdarix.uhome.control.base.json.req.CloudBindDeviceReq;
import com.galdarix.uhome.control.base.json.req.CloudGetDeviceBindResultReq;
import com.galdarix.uhome.control.base.json.req.CloudGetDeviceInfoReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;
import com.galdarix.uhome.control.base.json.req.DeviceAuthenticationReq;
import com.galdarix.uhome.control.base.json.req.DeviceBindInfoReq;
import com.galdarix.uhome.control.base.json.req.DeviceConnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceDisconnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceGetUmeshSwitchReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.base.json.req.DeviceSetGatewayReq;
import com.galdarix.uhome.control.base.json.req.DeviceSetUmeshSwitchReq;
import com.galdarix.uhome.control.base.json.req.DeviceStateReq;
import com.galdarix.uhome.control.base.json.req.DeviceUnbindNotifyReq;
import com.galdarix.uhome.control.base.json.req.EndUpdateRouterSsidPasswordReq;
import com.galdarix.uhome.control.base.json.req.GetCacheAlarmReq;
import com.galdarix.uhome.control.base.json.req.GetCachePropertyReq;
import com.galdarix.uhome.control.base.json.req.GetModuleInfoReq;
import com.galdarix.uhome.control.base.json.req.NetworkQualityReq;
import com.galdarix.uhome.control.base.json.req.UpdateIvIndexReq;
import com.galdarix.uhome.control.base.json.resp.BeginUpdateRouterSsidPasswordResp;
import com.galdarix.uhome.control.base.json.resp.BleMeshSelfNodeInfoResp;
import com.galdarix.uhome.control.base.json.resp.CloudBindDeviceResp;
import com.galdarix.uhome.control.base.json.resp.CloudGetDeviceBindResultResp;
import com.galdarix.uhome.control.base.json.resp.CloudGetDeviceInfoResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrReadResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrWriteResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAuthenticationResp;
import com.galdarix.uhome.control.base.json.resp.DeviceBindInfoResp;
import com.galdarix.uhome.control.base.json.resp.DeviceConnectResp;
import com.galdarix.uhome.control.base.json.resp.DeviceDisconnectResp;
import com.galdarix.uhome.control.base.json.resp.DeviceGetUmeshSwitchResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.base.json.resp.DeviceSetGatewayResp;
import com.galdarix.uhome.control.base.json.resp.DeviceSetUmeshSwitchResp;
import com.galdarix.uhome.control.base.json.resp.DeviceStateResp;
import com.galdarix.uhome.control.base.json.resp.DeviceUnbindNotifyResp;
import com.galdarix.uhome.control.base.json.resp.EndUpdateRouterSsidPasswordResp;
import com.galdarix.uhome.control.base.json.resp.GetCacheAlarmResp;
import com.galdarix.uhome.control.base.json.resp.GetCachePropertyResp;
import com.galdarix.uhome.control.base.json.resp.GetModuleInfoResp;
import com.galdarix.uhome.control.base.json.resp.NetworkQualityResp;
import com.galdarix.uhome.control.base.json.resp.UpdateIvIndexResp;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

import app.listener.CloudUcomGeneralHandler;
import app.listener.SubModuleHandler;

public class ControlBaseProtocol {

    /**
     * Static and holds no state, so all effects live in ProtocolProcessor and SubModuleHandler.
     * The order is names, then request/response pairs, then the handler. A new request/response
     * message needs both its name registration and its pair, following the same steps.
     */
    public static void register() {
        //异步通知
        ProtocolProcessor.registerProtocol("device_alarm_notify", DeviceAlarmNotify.class);
        // The string is the message name and the class is the type it is parsed into. The
        // notification keys end in _notify and the response keys in _resp.
        ProtocolProcessor.registerProtocol("device_attr_notify", DeviceAttrNotify.class);
        ProtocolProcessor.registerProtocol("device_event_notify", DeviceEventNotify.class);
        ProtocolProcessor.registerProtocol("device_state_notify", DeviceStateNotify.class);
        // A notify class, kept apart from the Begin/End request-response pairs registered further
        // down.
        ProtocolProcessor.registerProtocol("update_router_ssid_password_notify", UpdateRouterSsidPasswordNotify.class);
        ProtocolProcessor.registerProtocol("device_ble_adv_epp_notify", DeviceBleAdvEppNotify.class);
        ProtocolProcessor.registerProtocol("ucom_trace_cb_notify", UcomTraceCbNotify.class);
        ProtocolProcessor.registerProtocol("ucom_gen_tt_notify", UcomGenTTNotify.class);
        // The key carries "success" while the class name does not, so a search by class name won't
        // find this wire name.
        ProtocolProcessor.registerProtocol("device_authentication_success_notify", DeviceAuthenticationNotify.class);
        // DeviceBaseInfoNotify is the notify class for base-info messages, which the notifier
        // hands on as DeviceBaseInfoEntity through notifyDevBaseInfoChange.
        ProtocolProcessor.registerProtocol("device_base_info_notify", DeviceBaseInfoNotify.class);

        //请求应答
        ProtocolProcessor.registerProtocol("get_device_module_info_resp", GetModuleInfoResp.class);

        // From here the keys mostly mirror the class names. The module-info response was
        // registered on its own just above but is still paired with GetModuleInfoReq below.
        ProtocolProcessor.registerProtocol("device_connect_resp", DeviceConnectResp.class);
        ProtocolProcessor.registerProtocol("device_disconnect_resp", DeviceDisconnectResp.class);
        ProtocolProcessor.registerProtocol("device_oper_resp", DeviceOperResp.class);
        ProtocolProcessor.registerProtocol("device_attr_read_resp", DeviceAttrReadResp.class);
        ProtocolProcessor.registerProtocol("device_attr_write_resp", DeviceAttrWriteResp.class);
        ProtocolProcessor.registerProtocol("device_set_gateway_resp", DeviceSetGatewayResp.class);
        // device_get_bind_info_resp maps to DeviceBindInfoResp; the "get" in the key is absent
        // from the class name.
        ProtocolProcessor.registerProtocol("device_get_bind_info_resp", DeviceBindInfoResp.class);
        // The key says device_get_network_quality while the class is just NetworkQualityResp.
        ProtocolProcessor.registerProtocol("device_get_network_quality_resp", NetworkQualityResp.class);
        // The key's "all_property_cache" becomes GetCacheProperty in the class name, and the next
        // key's "all_alarm_cache" becomes GetCacheAlarm.
        ProtocolProcessor.registerProtocol("device_get_all_property_cache_resp", GetCachePropertyResp.class);
        ProtocolProcessor.registerProtocol("device_get_all_alarm_cache_resp", GetCacheAlarmResp.class);
        ProtocolProcessor.registerProtocol("cloud_bind_device_resp", CloudBindDeviceResp.class);
        ProtocolProcessor.registerProtocol("cloud_get_device_bind_result_resp", CloudGetDeviceBindResultResp.class);
        // device_get_state_resp maps to DeviceStateResp, matching the DeviceStateReq pair below.
        ProtocolProcessor.registerProtocol("device_get_state_resp", DeviceStateResp.class);
        ProtocolProcessor.registerProtocol("ble_mesh_self_node_info_resp", BleMeshSelfNodeInfoResp.class);
        ProtocolProcessor.registerProtocol("update_iv_index_resp", UpdateIvIndexResp.class);
        ProtocolProcessor.registerProtocol("begin_update_router_ssid_password_resp", BeginUpdateRouterSsidPasswordResp.class);
        ProtocolProcessor.registerProtocol("end_update_router_ssid_password_resp", EndUpdateRouterSsidPasswordResp.class);
        ProtocolProcessor.registerProtocol("cloud_get_device_info_resp", CloudGetDeviceInfoResp.class);
        ProtocolProcessor.registerProtocol("device_authentication_resp", DeviceAuthenticationResp.class);
        ProtocolProcessor.registerProtocol("device_unbind_notify_resp", DeviceUnbindNotifyResp.class);
        ProtocolProcessor.registerProtocol("device_get_umesh_switch_resp", DeviceGetUmeshSwitchResp.class);
        // Last response key; every response class registered above gets a request partner in the
        // checker block that follows.
        ProtocolProcessor.registerProtocol("device_set_umesh_switch_resp", DeviceSetUmeshSwitchResp.class);
//registerProtocolChecker
        ProtocolProcessor.registerProtocolChecker(DeviceConnectReq.class, DeviceConnectResp.class);
        // Each call links a request class to the response class expected for it, one pair per
        // request type.
        ProtocolProcessor.registerProtocolChecker(DeviceDisconnectReq.class, DeviceDisconnectResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceOperReq.class, DeviceOperResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceAttrReadReq.class, DeviceAttrReadResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceAttrWriteReq.class, DeviceAttrWriteResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceSetGatewayReq.class, DeviceSetGatewayResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceBindInfoReq.class, DeviceBindInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(NetworkQualityReq.class, NetworkQualityResp.class);
        // Alarm and property cache appear in the reverse order of their name registrations above;
        // the order within this block is not significant to the pairing itself.
        ProtocolProcessor.registerProtocolChecker(GetCacheAlarmReq.class, GetCacheAlarmResp.class);
        ProtocolProcessor.registerProtocolChecker(GetCachePropertyReq.class, GetCachePropertyResp.class);
        ProtocolProcessor.registerProtocolChecker(CloudBindDeviceReq.class, CloudBindDeviceResp.class);
        ProtocolProcessor.registerProtocolChecker(CloudGetDeviceBindResultReq.class, CloudGetDeviceBindResultResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceStateReq.class, DeviceStateResp.class);
        ProtocolProcessor.registerProtocolChecker(BleMeshSelfNodeInfoReq.class, BleMeshSelfNodeInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(UpdateIvIndexReq.class, UpdateIvIndexResp.class);
        // Pairs GetModuleInfoReq with the response whose name was registered first in the response
        // block.
        ProtocolProcessor.registerProtocolChecker(GetModuleInfoReq.class, GetModuleInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(BeginUpdateRouterSsidPasswordReq.class, BeginUpdateRouterSsidPasswordResp.class);
        ProtocolProcessor.registerProtocolChecker(EndUpdateRouterSsidPasswordReq.class, EndUpdateRouterSsidPasswordResp.class);
        ProtocolProcessor.registerProtocolChecker(CloudGetDeviceInfoReq.class, CloudGetDeviceInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceAuthenticationReq.class, DeviceAuthenticationResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceUnbindNotifyReq.class, DeviceUnbindNotifyResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceGetUmeshSwitchReq.class, DeviceGetUmeshSwitchResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceSetUmeshSwitchReq.class, DeviceSetUmeshSwitchResp.class);
        // Runs after the tables are filled, as the last step of register().
        registerUcomGeneralHandle();
    }

    /**
     * Registers the class, not an instance.
     */
    private static void registerUcomGeneralHandle() {
        SubModuleHandler.registerSubHandler(CloudUcomGeneralHandler.class);
    }
}
