/*
 * Traces binding a sub-device through a gateway. The binding's SR node comes from the caller and
 * is kept in lastSRNode, and the gateway's start of pairing is a CS/CR pair under it, linked
 * through lastCsNode. Binding events (a report, a success, the stop) are DI nodes built by sendDI
 * and added to the trace whose id that SR node holds.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.service.TraceNodeType;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

/**
 * 子设备绑定Trace帮助类: the gateway's start of pairing (CS/CR) under the binding's SR node, and
 * the DI nodes of the binding (sub-device reports, success, end).
 */
public class TraceSlaveBindHelper extends BaseTraceHelper {

    /**
     * srNode comes from the caller, not from an SR call here; if it is null, sendDI returns -1.
     */
    public TraceSlaveBindHelper(TraceNode appCsNode, TraceNode srNode) {
        super(appCsNode);
        this.lastSRNode = srNode;
    }

    public void gatewayStartPairingCS(String gatewayId, String uplusId, String productCode, String extendInfo) {
        TraceNode traceNode = getBaseNode("gatewayStartPairing", gatewayId, TraceNodeType.CS, lastSRNode);
        JSONObject ipm = new JSONObject();
        ipm.put("uplusId", toTraceString(uplusId));
        ipm.put("productCode", toTraceString(productCode));
        ipm.put("extendInfo", toTraceString(extendInfo));
        traceNode.add("ipm", ipm.toJSONString());
        send("bind", traceNode);
        lastCsNode = traceNode;
    }

    public void gatewayStartPairingCR(int code) {
        TraceNode traceNode = getBaseNode("gatewayStartPairing", null, TraceNodeType.CR, lastCsNode);
        traceNode.add("code", toTraceErrorNo(code));
        send("bind", traceNode);
    }

    public int traceStopDI(String gatewayId) {
        // Stop and success record a fixed code; only bindingReportDI converts a caller's error
        // code.
        return sendDI("stopSlaveBind", gatewayId, "00000", new JSONObject());
    }

    public int bindSuccessNotifyDI(String deviceId, String typeId) {
        JSONObject ipm = new JSONObject();
        ipm.put("typeId", toTraceString(typeId));
        return sendDI("slaveBindSuccess", deviceId, "00000", ipm);
    }

    public int bindingReportDI(String deviceId, String productCode, String uplusId, int status, int errorCode) {
        JSONObject ipm = new JSONObject();
        ipm.put("productCode", toTraceString(productCode));
        ipm.put("uplusId", toTraceString(uplusId));
        ipm.put("status", status);
        return sendDI("slaveBindingReport", deviceId, toTraceErrorNo(errorCode), ipm);
    }

    /**
     * A DI node in the trace of the binding's SR node.
     */
    private int sendDI(String name, String deviceId, String code, JSONObject ipm) {
        Trace diTrace = Trace.createDITrace();
        // Without a DI trace or an SR node nothing is added, and -1 is returned.
        if (diTrace == null || lastSRNode == null) {
            uSDKLogger.w("%s: no DI trace or SR node, so return", name);
            return -1;
        }
        // The node carries the event name, device id, code and SDK version, and is then tagged
        // with the SDK as its system, the app id, the token and the current time.
        DITraceNode node = new DITraceNode("bind", name, toTraceString(deviceId), code,
                VersionManager.getInstance().getSDKVersion());
        node.add("sys", TraceNodeSystem.USDK.name());
        node.add("aId", SDKRuntime.getInstance().getAppId());
        node.add("tk", SDKRuntime.getInstance().getToken());
        node.add("ts", String.valueOf(System.currentTimeMillis()));
        node.add("ipm", ipm.toJSONString());
        // The SR node's trace id places the DI node in the binding's trace; addDITraceNode's
        // result is returned as is.
        return diTrace.addDITraceNode(lastSRNode.getTraceId(), node);
    }
}
