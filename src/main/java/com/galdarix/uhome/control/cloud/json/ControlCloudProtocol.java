/*
 * Startup wiring for cloud control messages. register() maps each message name to the notification
 * or response class used to parse it, pairs each request class with its response class, and then
 * registers the handlers that process Base64 business payloads by business type. register() should
 * run before messages of these kinds arrive, since this class adds the mappings only when it is
 * called. parserMethodProtocol is a separate helper that turns a numeric transport code into a
 * readable name.
 */
package com.galdarix.uhome.control.cloud.json;

import com.galdarix.uhome.control.cloud.handler.MqttGenMsgDown143NotifyHandler;
import com.galdarix.uhome.control.cloud.handler.PlcSlaveDevBindNotifyHandler;
import com.galdarix.uhome.control.cloud.handler.UmeshDevNotify153Handler;
import com.galdarix.uhome.control.cloud.handler.UmeshDevNotify155Handler;
import com.galdarix.uhome.control.cloud.json.notify.ActiveOfflineCauseNotify;
import com.galdarix.uhome.control.cloud.json.notify.BoardFOTAStatusNotify;
import com.galdarix.uhome.control.cloud.json.notify.BusinessMsgNotify;
import com.galdarix.uhome.control.cloud.json.notify.CloudBusinessNotify;
import com.galdarix.uhome.control.cloud.json.notify.CloudStateNotify;
import com.galdarix.uhome.control.cloud.json.notify.CloudTraceCbNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceBindNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceBindStateNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceCloudAddNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceCloudOnlineStateNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceDelNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceRegisterNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceUnRegisterNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceUnbindNotify;
import com.galdarix.uhome.control.cloud.json.notify.DevicesCloudAddNotify;
import com.galdarix.uhome.control.cloud.json.notify.InvalidTokenNotify;
import com.galdarix.uhome.control.cloud.json.notify.ResourceConnectStateNotify;
import com.galdarix.uhome.control.cloud.json.notify.ResourceDataNotify;
import com.galdarix.uhome.control.cloud.json.notify.ResourceEventNotify;
import com.galdarix.uhome.control.cloud.json.req.BoardFOTAReq;
import com.galdarix.uhome.control.cloud.json.req.CloudGetTimeZoneReq;
import com.galdarix.uhome.control.cloud.json.req.CloudSetTimeZoneReq;
import com.galdarix.uhome.control.cloud.json.req.DeviceEncryptDataReq;
import com.galdarix.uhome.control.cloud.json.req.DeviceStartFotaReq;
import com.galdarix.uhome.control.cloud.json.req.EnterUmeshPairReq;
import com.galdarix.uhome.control.cloud.json.req.FetchFotaStatusReq;
import com.galdarix.uhome.control.cloud.json.req.GatewayStartPairingReq;
import com.galdarix.uhome.control.cloud.json.req.InitMqttPingReq;
import com.galdarix.uhome.control.cloud.json.req.MqttBusinCommonReq;
import com.galdarix.uhome.control.cloud.json.req.NewMqttPingReq;
import com.galdarix.uhome.control.cloud.json.req.OpenBindTimeWindowReq;
import com.galdarix.uhome.control.cloud.json.req.RemoveUmeshPairReq;
import com.galdarix.uhome.control.cloud.json.req.SaveDeviceVersionReq;
import com.galdarix.uhome.control.cloud.json.req.UpDeviceVersionInfoReq;
import com.galdarix.uhome.control.cloud.json.req.UpDeviceVersionInfoV2Req;
import com.galdarix.uhome.control.cloud.json.req.UserConfirmFotaReq;
import com.galdarix.uhome.control.cloud.json.req.VideoTransferDownMsgReq;
import com.galdarix.uhome.control.cloud.json.resp.BoardFOTAResp;
import com.galdarix.uhome.control.cloud.json.resp.CloudGetTimeZoneResp;
import com.galdarix.uhome.control.cloud.json.resp.CloudSetTimeZoneResp;
import com.galdarix.uhome.control.cloud.json.resp.DeviceEncryptDataResp;
import com.galdarix.uhome.control.cloud.json.resp.DeviceStartFotaResp;
import com.galdarix.uhome.control.cloud.json.resp.EnterUmeshPairResp;
import com.galdarix.uhome.control.cloud.json.resp.FetchFotaStatusResp;
import com.galdarix.uhome.control.cloud.json.resp.GatewayStartPairingResp;
import com.galdarix.uhome.control.cloud.json.resp.InitMqttPingResp;
import com.galdarix.uhome.control.cloud.json.resp.MqttBusinCommonResp;
import com.galdarix.uhome.control.cloud.json.resp.NewMqttPingResp;
import com.galdarix.uhome.control.cloud.json.resp.OpenBindTimeWindowResp;
import com.galdarix.uhome.control.cloud.json.resp.RemoveUmeshPairResp;
import com.galdarix.uhome.control.cloud.json.resp.SaveDeviceVersionResp;
import com.galdarix.uhome.control.cloud.json.resp.UpDeviceVersionInfoResp;
import com.galdarix.uhome.control.cloud.json.resp.UpDeviceVersionInfoV2Resp;
import com.galdarix.uhome.control.cloud.json.resp.UserConfirmFotaResp;
import com.galdarix.uhome.control.cloud.json.resp.VideoTransferDownMsgResp;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

import app.listener.CloudUcomGeneralHandler;

/**
 * Static-only class with no state of its own; every registration is stored through
 * ProtocolProcessor or CloudUcomGeneralHandler.
 */
public class ControlCloudProtocol {

    /**
     * Maps a transport code to a label: 1 gives "mqtt", 2 gives "http", and every other value,
     * including 0 and negatives, gives "unknown", so it never returns null.
     */
    public static String parserMethodProtocol(int protocol) {
        switch (protocol) {
            case 1:
                return "mqtt";
            case 2:
                return "http";

            default:
                return "unknown";
        }
    }

    /**
     * Runs four groups in order: 19 notification names, 18 response names, 18 request-to-response
     * checker pairs, and finally the general handlers. Every response class registered by name
     * also appears in exactly one checker pair. Adding a new request/response exchange therefore
     * means adding a response-name line and a checker line together.
     */
    public static void register() {

        //notification
        ProtocolProcessor.registerProtocol("cloud_business_notify", CloudBusinessNotify.class);
        // The keys are plain strings that nothing in this class checks, so a misspelt name is
        // registered as given with no error at this point.
        ProtocolProcessor.registerProtocol("cloud_state_notify", CloudStateNotify.class);
        ProtocolProcessor.registerProtocol("device_bind_notify", DeviceBindNotify.class);
        ProtocolProcessor.registerProtocol("device_unbind_notify", DeviceUnbindNotify.class);
        // Maps invalid_token_notify to InvalidTokenNotify, the type that InvalidTokenNotifyHandler
        // casts each notification it receives to.
        ProtocolProcessor.registerProtocol("invalid_token_notify", InvalidTokenNotify.class);
        ProtocolProcessor.registerProtocol("device_cloud_add_notify", DeviceCloudAddNotify.class);
        ProtocolProcessor.registerProtocol("device_register_notify", DeviceRegisterNotify.class);
        ProtocolProcessor.registerProtocol("device_unregister_notify", DeviceUnRegisterNotify.class);
        ProtocolProcessor.registerProtocol("devices_cloud_add_notify", DevicesCloudAddNotify.class);
        ProtocolProcessor.registerProtocol("device_delete_notify", DeviceDelNotify.class);
        ProtocolProcessor.registerProtocol("cloud_trace_cb_notify", CloudTraceCbNotify.class);
        ProtocolProcessor.registerProtocol("device_board_fota_status_notify", BoardFOTAStatusNotify.class);
        ProtocolProcessor.registerProtocol("business_msg_notify", BusinessMsgNotify.class);
        ProtocolProcessor.registerProtocol("device_cloud_online_state_notify", DeviceCloudOnlineStateNotify.class);
        ProtocolProcessor.registerProtocol("resource_connect_state_notify", ResourceConnectStateNotify.class);
        ProtocolProcessor.registerProtocol("resource_data_notify", ResourceDataNotify.class);
        ProtocolProcessor.registerProtocol("resource_event_notify", ResourceEventNotify.class);
        ProtocolProcessor.registerProtocol("device_bind_state_notify", DeviceBindStateNotify.class);
        ProtocolProcessor.registerProtocol("device_activeofflinecause_notify", ActiveOfflineCauseNotify.class);

        //resp
        ProtocolProcessor.registerProtocol("device_start_board_fota_resp", BoardFOTAResp.class);
        ProtocolProcessor.registerProtocol("device_get_fota_status_resp", FetchFotaStatusResp.class);
        ProtocolProcessor.registerProtocol("device_start_fota_resp", DeviceStartFotaResp.class);
        ProtocolProcessor.registerProtocol("user_confirm_fota_resp", UserConfirmFotaResp.class);
        ProtocolProcessor.registerProtocol("cloud_open_user_bind_time_window_resp", OpenBindTimeWindowResp.class);
        ProtocolProcessor.registerProtocol("gateway_start_pairing_resp", GatewayStartPairingResp.class);
        // update_device_version_resp and update_device_version_v2_resp map to different classes,
        // so the two versions of the version-upload exchange are parsed separately.
        ProtocolProcessor.registerProtocol("update_device_version_resp", UpDeviceVersionInfoResp.class);
        ProtocolProcessor.registerProtocol("save_device_version_resp", SaveDeviceVersionResp.class);
        // The init and new ping variants each keep their own response class here and their own
        // checker pair below.
        ProtocolProcessor.registerProtocol("init_mqtt_ping_resp", InitMqttPingResp.class);
        ProtocolProcessor.registerProtocol("new_mqtt_ping_resp", NewMqttPingResp.class);
        ProtocolProcessor.registerProtocol("update_device_version_v2_resp", UpDeviceVersionInfoV2Resp.class);
        ProtocolProcessor.registerProtocol("video_transfer_down_msg_resp", VideoTransferDownMsgResp.class);
        ProtocolProcessor.registerProtocol("cloud_get_device_time_zone_resp", CloudGetTimeZoneResp.class);
        ProtocolProcessor.registerProtocol("cloud_set_device_time_zone_resp", CloudSetTimeZoneResp.class);
        ProtocolProcessor.registerProtocol("device_enter_umesh_pair_resp", EnterUmeshPairResp.class);
        ProtocolProcessor.registerProtocol("device_remove_umesh_pair_resp", RemoveUmeshPairResp.class);
        // MqttBusinCommonResp is also paired with MqttBusinCommonReq in the checker group below.
        ProtocolProcessor.registerProtocol("mqtt_proxy_busin_type_common_resp", MqttBusinCommonResp.class);
        ProtocolProcessor.registerProtocol("device_encrypt_data_with_localkey_resp", DeviceEncryptDataResp.class);

        //req-resp checker
        ProtocolProcessor.registerProtocolChecker(BoardFOTAReq.class, BoardFOTAResp.class);
        // Each call names both the request class and its response class, so pairs are matched by
        // class, not by position; the order here differs from the response-name group.
        ProtocolProcessor.registerProtocolChecker(DeviceStartFotaReq.class, DeviceStartFotaResp.class);
        ProtocolProcessor.registerProtocolChecker(FetchFotaStatusReq.class, FetchFotaStatusResp.class);
        ProtocolProcessor.registerProtocolChecker(UserConfirmFotaReq.class, UserConfirmFotaResp.class);
        ProtocolProcessor.registerProtocolChecker(OpenBindTimeWindowReq.class, OpenBindTimeWindowResp.class);
        ProtocolProcessor.registerProtocolChecker(InitMqttPingReq.class, InitMqttPingResp.class);
        ProtocolProcessor.registerProtocolChecker(NewMqttPingReq.class, NewMqttPingResp.class);
        ProtocolProcessor.registerProtocolChecker(UpDeviceVersionInfoV2Req.class, UpDeviceVersionInfoV2Resp.class);
        ProtocolProcessor.registerProtocolChecker(GatewayStartPairingReq.class, GatewayStartPairingResp.class);
        ProtocolProcessor.registerProtocolChecker(UpDeviceVersionInfoReq.class, UpDeviceVersionInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(SaveDeviceVersionReq.class, SaveDeviceVersionResp.class);
        ProtocolProcessor.registerProtocolChecker(VideoTransferDownMsgReq.class, VideoTransferDownMsgResp.class);
        ProtocolProcessor.registerProtocolChecker(CloudGetTimeZoneReq.class, CloudGetTimeZoneResp.class);
        ProtocolProcessor.registerProtocolChecker(CloudSetTimeZoneReq.class, CloudSetTimeZoneResp.class);
        ProtocolProcessor.registerProtocolChecker(EnterUmeshPairReq.class, EnterUmeshPairResp.class);
        ProtocolProcessor.registerProtocolChecker(RemoveUmeshPairReq.class, RemoveUmeshPairResp.class);
        ProtocolProcessor.registerProtocolChecker(MqttBusinCommonReq.class, MqttBusinCommonResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceEncryptDataReq.class, DeviceEncryptDataResp.class);

        //register general handle which need to register
        registerGeneralHandle();
    }

    /**
     * Handlers are registered by class, not by instance. Each handler class shown in this code
     * declares a public no-argument constructor that only calls super().
     */
    private static void registerGeneralHandle() {
        CloudUcomGeneralHandler.registerHandler(MqttGenMsgDown143NotifyHandler.class);
        // The two umesh handlers cover business types 153 and 155; they parse the same payload
        // class but call different dispatcher methods.
        CloudUcomGeneralHandler.registerHandler(UmeshDevNotify153Handler.class);
        CloudUcomGeneralHandler.registerHandler(UmeshDevNotify155Handler.class);
        // The PLC slave binding handler reports business type 175 through getBizType. Nothing in
        // this method checks whether two registered handlers report the same type.
        CloudUcomGeneralHandler.registerHandler(PlcSlaveDevBindNotifyHandler.class);
    }

}
