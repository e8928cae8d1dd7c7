/*
 * Registers the Bluetooth local-control JSON protocol with ProtocolProcessor and hooks Bluetooth
 * sub-handlers into the framework. register runs two steps. registerBLE maps each response and
 * notification topic from ProtocolConst to the class that models its payload, and pairs each
 * request class with the response class it expects. registerUcomGeneralHandle then installs the
 * handler chain. Everything goes into static registries in other classes, so this class keeps no
 * state of its own and the mappings exist only after register has run.
 */
package com.galdarix.uhome.control.local.json;

import com.galdarix.uhome.control.local.json.notify.BleHistoryNotify;
import com.galdarix.uhome.control.local.json.notify.BleOtaModuleProgressNotify;
import com.galdarix.uhome.control.local.json.notify.BleOtaProgressNotify;
import com.galdarix.uhome.control.local.json.notify.BleRealTimeNotify;
import com.galdarix.uhome.control.local.json.notify.ConfigFileReadyNotify;
import com.galdarix.uhome.control.local.json.notify.DeviceReportOtaStatusAndDataNotify;
import com.galdarix.uhome.control.local.json.notify.ModuleOTAProgressNotify;
import com.galdarix.uhome.control.local.json.notify.OneKeyConnectDeviceAddNotify;
import com.galdarix.uhome.control.local.json.notify.OneKeyConnectDeviceDeleteNotify;
import com.galdarix.uhome.control.local.json.notify.OneKeyConnectProgressNotify;
import com.galdarix.uhome.control.local.json.req.AddDeviceToGroupReq;
import com.galdarix.uhome.control.local.json.req.CancelGetBleHistoryReq;
import com.galdarix.uhome.control.local.json.req.ConfigDeviceByOneKeyConnectReq;
import com.galdarix.uhome.control.local.json.req.CreateGroupReq;
import com.galdarix.uhome.control.local.json.req.DelGroupReq;
import com.galdarix.uhome.control.local.json.req.DeviceBleMeshCmdReq;
import com.galdarix.uhome.control.local.json.req.EnableDeviceLogReq;
import com.galdarix.uhome.control.local.json.req.EndDeviceBleOtaReq;
import com.galdarix.uhome.control.local.json.req.GetBleHistoryReq;
import com.galdarix.uhome.control.local.json.req.GetBleOtaInfoReq;
import com.galdarix.uhome.control.local.json.req.GetDeviceDebugInfoReq;
import com.galdarix.uhome.control.local.json.req.GetDeviceVersionInfoReq;
import com.galdarix.uhome.control.local.json.req.GetFotaStatusAndVersionReq;
import com.galdarix.uhome.control.local.json.req.MeshDeviceNetKeyAddReq;
import com.galdarix.uhome.control.local.json.req.OnlineMeshDeviceListReq;
import com.galdarix.uhome.control.local.json.req.RemoveDeviceFromGroupReq;
import com.galdarix.uhome.control.local.json.req.StartDeviceBleOtaReq;
import com.galdarix.uhome.control.local.json.req.StartDeviceBleOtaV2Req;
import com.galdarix.uhome.control.local.json.req.StartOTAReq;
import com.galdarix.uhome.control.local.json.req.SubscribeConfigrableDeviceListReq;
import com.galdarix.uhome.control.local.json.req.UnsubscribeConfigrableDeviceListReq;
import com.galdarix.uhome.control.local.json.req.UserTokenUpdateReq;
import com.galdarix.uhome.control.local.json.resp.AddDeviceToGroupResp;
import com.galdarix.uhome.control.local.json.resp.CancelGetBleHistoryResp;
import com.galdarix.uhome.control.local.json.resp.ConfigDeviceByOneKeyConnectResp;
import com.galdarix.uhome.control.local.json.resp.CreateGroupResp;
import com.galdarix.uhome.control.local.json.resp.DelGroupResp;
import com.galdarix.uhome.control.local.json.resp.DeviceBleMeshCmdResp;
import com.galdarix.uhome.control.local.json.resp.EnableDeviceLogResp;
import com.galdarix.uhome.control.local.json.resp.EndDeviceBleOtaResp;
import com.galdarix.uhome.control.local.json.resp.GetBleHistoryResp;
import com.galdarix.uhome.control.local.json.resp.GetBleOtaInfoResp;
import com.galdarix.uhome.control.local.json.resp.GetDeviceDebugInfoResp;
import com.galdarix.uhome.control.local.json.resp.GetDeviceVersionInfoResp;
import com.galdarix.uhome.control.local.json.resp.GetFotaStatusAndVersionResp;
import com.galdarix.uhome.control.local.json.resp.MeshDeviceNetKeyAddResp;
import com.galdarix.uhome.control.local.json.resp.OnlineMeshDeviceListResp;
import com.galdarix.uhome.control.local.json.resp.RemoveDeviceFromGroupResp;
import com.galdarix.uhome.control.local.json.resp.StartDeviceBleOtaResp;
import com.galdarix.uhome.control.local.json.resp.StartDeviceBleOtaV2Resp;
import com.galdarix.uhome.control.local.json.resp.StartOTAResp;
import com.galdarix.uhome.control.local.json.resp.SubscribeConfigrableDeviceListResp;
import com.galdarix.uhome.control.local.json.resp.UnsubscribeConfigrableDeviceListResp;
import com.galdarix.uhome.control.local.json.resp.UserTokenUpdateResp;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

import ble.handler.ApListHandler;
import ble.handler.BleSubHandler;

import app.listener.SubModuleHandler;

/**
 * 目前包含json协议：
 * 1、蓝牙设备信息和控制相关接口：{@link GetBleHistoryReq}
 */
public class ControlBaseProtocol {
    /**
     * 注册JSON协议
     */
    public static void register() {
        // Only registers; nothing is sent here. The protocol mappings are registered before the
        // handler classes are.
        registerBLE();
        // This step registers sub-handler classes for general framework commands, not JSON topics.
        registerUcomGeneralHandle();
    }

    /**
     * Two kinds of call appear. registerProtocol binds a response or notification topic string to
     * its payload class. registerProtocolChecker binds a request class to the response class that
     * should answer it. Only RESP_ and NOTIFY_ topics are passed to registerProtocol; none of the
     * REQ_ strings in ProtocolConst are mapped in this method.
     */
    private static void registerBLE() {
        //公共命令请求类和应答类映射
        //1 蓝牙设备历史信息获取
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_GET_BLE_HISTORY, GetBleHistoryResp.class);
        // Cancel has its own reply topic and class, so a cancel reply maps to a different class
        // than a history reply.
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_CANCEL_BLE_HISTORY, CancelGetBleHistoryResp.class);
        //OTA模组更新
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_MODULE_START_OTA, StartOTAResp.class);
        // These three cover the Bluetooth device OTA query, start and end replies. Their progress
        // notifications are registered further down with the other notifications.
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_BLE_GET_OTA_INFO, GetBleOtaInfoResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_START_DEVICE_BLE_OTA, StartDeviceBleOtaResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_END_DEVICE_BLE_OTA, EndDeviceBleOtaResp.class);
        //组播
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_CREATE_GROUP, CreateGroupResp.class);
        // Group create, add-device, remove-device and delete each map their own reply topic. Their
        // checker pairs are in the checker block below.
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_ADD_DEVICE_TO_GROUP, AddDeviceToGroupResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_REMOVE_DEVICE_FROM_GROUP, RemoveDeviceFromGroupResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEL_GROUP, DelGroupResp.class);
        //mesh固件升级
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_GET_VERSION, GetDeviceVersionInfoResp.class);
        // Online Mesh device list reply, used alongside version and FOTA status queries for Mesh
        // firmware upgrades.
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_ONLINE_MESH_DEVICE_LIST, OnlineMeshDeviceListResp.class);
        // The request pairing for this response sits in the checker block below, next to StartOTA.
        // The two calls are separate and linked only by the shared response class.
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_GET_FOTA_STATUS_AND_VERSION, GetFotaStatusAndVersionResp.class);
        // The V2 start command has its own topic and response class, registered next to the
        // original StartDeviceBleOta pair rather than in place of it.
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_START_DEVICE_BLE_OTA_V2, StartDeviceBleOtaV2Resp.class);
        //Mesh网络密钥添加应答
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_MESH_NET_KEY_ADD, MeshDeviceNetKeyAddResp.class);

        //请求类和应答类的映射关系
        ProtocolProcessor.registerProtocolChecker(GetBleHistoryReq.class, GetBleHistoryResp.class);
        // The checker block has fifteen calls, one for each of the fifteen response topics
        // registered above. Each later command follows the same pattern, with one registerProtocol
        // line and one registerProtocolChecker line.
        ProtocolProcessor.registerProtocolChecker(CancelGetBleHistoryReq.class, CancelGetBleHistoryResp.class);
        ProtocolProcessor.registerProtocolChecker(StartOTAReq.class, StartOTAResp.class);
        ProtocolProcessor.registerProtocolChecker(GetFotaStatusAndVersionReq.class, GetFotaStatusAndVersionResp.class);
        ProtocolProcessor.registerProtocolChecker(GetBleOtaInfoReq.class, GetBleOtaInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(StartDeviceBleOtaReq.class, StartDeviceBleOtaResp.class);
        ProtocolProcessor.registerProtocolChecker(StartDeviceBleOtaV2Req.class, StartDeviceBleOtaV2Resp.class);
        ProtocolProcessor.registerProtocolChecker(EndDeviceBleOtaReq.class, EndDeviceBleOtaResp.class);
        ProtocolProcessor.registerProtocolChecker(CreateGroupReq.class, CreateGroupResp.class);
        ProtocolProcessor.registerProtocolChecker(AddDeviceToGroupReq.class, AddDeviceToGroupResp.class);
        ProtocolProcessor.registerProtocolChecker(RemoveDeviceFromGroupReq.class, RemoveDeviceFromGroupResp.class);
        ProtocolProcessor.registerProtocolChecker(DelGroupReq.class, DelGroupResp.class);
        ProtocolProcessor.registerProtocolChecker(GetDeviceVersionInfoReq.class, GetDeviceVersionInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(OnlineMeshDeviceListReq.class, OnlineMeshDeviceListResp.class);
        ProtocolProcessor.registerProtocolChecker(MeshDeviceNetKeyAddReq.class, MeshDeviceNetKeyAddResp.class);

        //公共类通知映射
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_BLE_HISTORY, BleHistoryNotify.class);
        // Notification topics get only registerProtocol and no checker, here and for the two later
        // ones. That makes ten notification topics in all.
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_BLE_REAL_TIME, BleRealTimeNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_MODULE_OTA_PROGRESS, ModuleOTAProgressNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_BLE_OTA_PROGRESS, BleOtaProgressNotify.class);
        // Besides overall Bluetooth OTA progress, a separate per-module progress topic maps to its
        // own class.
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_BLE_OTA_MODULE_PROGRESS, BleOtaModuleProgressNotify.class);
        //配置文件准备好通知
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_CONFIG_FILE_READY, ConfigFileReadyNotify.class);
        //配网通知
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_ONE_KEY_CONNECT_DEVICE_ADD, OneKeyConnectDeviceAddNotify.class);
        //网关上报子设备删除
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_ONE_KEY_CONNECT_DEVICE_DELETE, OneKeyConnectDeviceDeleteNotify.class);

        // From here on, each command registers its reply topic and its checker back to back
        // instead of in separate blocks.
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_SUBSCRIBE_CONFIGRABLE_DEVICE_LIST, SubscribeConfigrableDeviceListResp.class);
        ProtocolProcessor.registerProtocolChecker(SubscribeConfigrableDeviceListReq.class, SubscribeConfigrableDeviceListResp.class);

        //网关配网
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_CONFIG_DEVICE_BY_ONE_KEY_CONNECT, ConfigDeviceByOneKeyConnectResp.class);
        ProtocolProcessor.registerProtocolChecker(ConfigDeviceByOneKeyConnectReq.class, ConfigDeviceByOneKeyConnectResp.class);

        //取消订阅配网设备
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_UNSUBSCRIBE_CONFIGRABLE_DEVICE_LIST, UnsubscribeConfigrableDeviceListResp.class);
        // Counterpart of the subscribe pair above. It uses its own reply topic and response class.
        ProtocolProcessor.registerProtocolChecker(UnsubscribeConfigrableDeviceListReq.class, UnsubscribeConfigrableDeviceListResp.class);

        //网关一键配网进度
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_ONE_KEY_CONNECT_PROGRESS, OneKeyConnectProgressNotify.class);
        // Second notification in this group with no checker. It carries the device's OTA status
        // report, not one-key-connect progress.
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_REPORT_OTA_STATUS_AND_DATA, DeviceReportOtaStatusAndDataNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_BLE_MESH_CMD, DeviceBleMeshCmdResp.class);
        // Mesh command passthrough, paired like the other request/response commands.
        ProtocolProcessor.registerProtocolChecker(DeviceBleMeshCmdReq.class, DeviceBleMeshCmdResp.class);
        //用户token传递
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_USER_TOKEN_UPDATE, UserTokenUpdateResp.class);
        ProtocolProcessor.registerProtocolChecker(UserTokenUpdateReq.class, UserTokenUpdateResp.class);
        //设备fota debug调试类
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_ENABLE_DEVICE_LOG, EnableDeviceLogResp.class);
        // Log enabling and debug-info retrieval are the last two commands registered, each as a
        // topic mapping plus a checker pair.
        ProtocolProcessor.registerProtocolChecker(EnableDeviceLogReq.class, EnableDeviceLogResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_GET_DEV_DBG_INFO, GetDeviceDebugInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(GetDeviceDebugInfoReq.class, GetDeviceDebugInfoResp.class);
    }

    /**
     * uk框架一些通用命令的处理
     */
    private static void registerUcomGeneralHandle() {
        // BleSubHandler is registered with SubModuleHandler first. ApListHandler is then
        // registered on BleSubHandler itself through registerBleSubHandler, not on SubModuleHandler.
        SubModuleHandler.registerSubHandler(BleSubHandler.class);
        // Handlers are passed as classes, not instances, so creating them is left to the receiving
        // registries.
        BleSubHandler.registerBleSubHandler(ApListHandler.class);
    }
}
