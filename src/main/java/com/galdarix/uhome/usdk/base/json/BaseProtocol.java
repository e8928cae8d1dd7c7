/*
 * Fills ProtocolProcessor's two static tables for the base module: response names to the classes
 * their JSON is read into, and request classes to the response classes that answer them. Until
 * register() has run, ProtocolProcessor.parser skips packets with these names, and a timed-out
 * request falls back to a plain BasicResp instead of its own response type. Running it again only
 * puts the same entries back.
 */
package com.galdarix.uhome.usdk.base.json;

import com.galdarix.uhome.usdk.base.json.req.DeviceGetProtocolTypeReq;
import com.galdarix.uhome.usdk.base.json.req.DeviceSleepReq;
import com.galdarix.uhome.usdk.base.json.req.DeviceWakeUpV2Req;
import com.galdarix.uhome.usdk.base.json.req.ModuleStartReq;
import com.galdarix.uhome.usdk.base.json.req.SetLogLevelReq;
import com.galdarix.uhome.usdk.base.json.req.UcomGenTTReq;
import com.galdarix.uhome.usdk.base.json.resp.DeviceGetProtocolTypeResp;
import com.galdarix.uhome.usdk.base.json.resp.DeviceSleepResp;
import com.galdarix.uhome.usdk.base.json.resp.DeviceWakeUpV2Resp;
import com.galdarix.uhome.usdk.base.json.resp.ModuleStartResp;
import com.galdarix.uhome.usdk.base.json.resp.SetLogLevelResp;
import com.galdarix.uhome.usdk.base.json.resp.UcomGenTTResp;
import com.galdarix.uhome.usdk.base.json.resp.BusiTransferResp;
import com.galdarix.uhome.usdk.base.json.req.BusiTransferReq;

/**
 * Registration table of the SDK base module's responses: each answer is named like its request
 * with "_resp" for "_req".
 */
public class BaseProtocol {

    public static void register() {
        // For example, a packet {"busi_transfer_resp": {"sn": 7, "errNo": 0}} is read into a
        // BusiTransferResp carrying sn 7, the answer for the request of that sn.
        ProtocolProcessor.registerProtocol("module_start_resp", ModuleStartResp.class);
        ProtocolProcessor.registerProtocol("set_log_level_resp", SetLogLevelResp.class);
        ProtocolProcessor.registerProtocol("device_get_protocol_type_resp", DeviceGetProtocolTypeResp.class);
        ProtocolProcessor.registerProtocol("enter_sleep_mode_resp", DeviceSleepResp.class);
        ProtocolProcessor.registerProtocol("device_wakeup_v2_resp", DeviceWakeUpV2Resp.class);
        ProtocolProcessor.registerProtocol("ucom_gen_tt_resp", UcomGenTTResp.class);
        ProtocolProcessor.registerProtocol("busi_transfer_resp", BusiTransferResp.class);

        // Used by BasicReq.newTimeoutResp: when a DeviceSleepReq times out, its caller gets a new
        // DeviceSleepResp with the request's sn and errNo ERR_USDK_TIMEOUT. A pair missing here
        // would give a plain BasicResp instead.
        ProtocolProcessor.registerProtocolChecker(ModuleStartReq.class, ModuleStartResp.class);
        ProtocolProcessor.registerProtocolChecker(BusiTransferReq.class, BusiTransferResp.class);
        ProtocolProcessor.registerProtocolChecker(SetLogLevelReq.class, SetLogLevelResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceGetProtocolTypeReq.class, DeviceGetProtocolTypeResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceSleepReq.class, DeviceSleepResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceWakeUpV2Req.class, DeviceWakeUpV2Resp.class);
        ProtocolProcessor.registerProtocolChecker(UcomGenTTReq.class, UcomGenTTResp.class);
    }
}
