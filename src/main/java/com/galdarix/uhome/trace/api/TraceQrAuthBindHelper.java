/*
 * Traces binding a device by QR authorization: the app's request (SR/SS) and, inside it, two cloud
 * calls, confirming the scan and fetching its result, each a CS/CR pair sent with the "bind" name.
 * Both CS nodes hang under lastSRNode and both store themselves in the single lastCsNode field. So
 * a call's CR must be sent before the next CS starts, or it links to the wrong CS.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceNodeType;

/**
 * 二维码授权绑定Trace帮助类: the app's request (SR/SS), the confirmation of the scan to the cloud
 * and the query of its result (CS/CR each).
 */
public class TraceQrAuthBindHelper extends BaseQrTraceHelper {

    public TraceQrAuthBindHelper(TraceNode appCsTraceNode) {
        super(appCsTraceNode);
    }

    public void bindDeviceByQRAuthSR(String qrCodeUrl, int timeout) {
        TraceNode traceNode = getBaseNode("bindDeviceByQRAuth", null, TraceNodeType.SR, appCsNode);
        JSONObject ipm = new JSONObject();
        ipm.put("QRCodeUrl", qrCodeUrl);
        ipm.put("timeout", timeout);
        traceNode.add("ipm", ipm.toJSONString());
        send("bind", traceNode);
        lastSRNode = traceNode;
    }

    /**
     * The bound device's id, absent in the SR, is the SS node's id.
     */
    public void bindDeviceByQRAuthSS(int code, String devId) {
        TraceNode traceNode = getBaseNode("bindDeviceByQRAuth", devId, TraceNodeType.SS, lastSRNode);
        traceNode.add("code", toTraceErrorNo(code));
        send("bind", traceNode);
    }

    public void confirmScanQR2CloudCS(String qrToken) {
        TraceNode traceNode = getBaseNode("confirmScanQR", null, TraceNodeType.CS, lastSRNode);
        JSONObject ipm = new JSONObject();
        ipm.put("QRToken", qrToken);
        traceNode.add("ipm", ipm.toJSONString());
        send("bind", traceNode);
        lastCsNode = traceNode;
    }

    public void confirmScanQR2CloudCR(int code) {
        TraceNode traceNode = getBaseNode("confirmScanQR", null, TraceNodeType.CR, lastCsNode);
        traceNode.add("code", toTraceErrorNo(code));
        send("bind", traceNode);
    }

    public void getQRResultFromCloudCS(String qrToken) {
        // Overwrites lastCsNode, so confirmScanQR2CloudCR must already have run.
        TraceNode traceNode = getBaseNode("getQRResult", null, TraceNodeType.CS, lastSRNode);
        JSONObject ipm = new JSONObject();
        ipm.put("QRToken", qrToken);
        traceNode.add("ipm", ipm.toJSONString());
        send("bind", traceNode);
        lastCsNode = traceNode;
    }

    public void getQRResultFromCloudCR(int code, int status) {
        TraceNode traceNode = getBaseNode("getQRResult", null, TraceNodeType.CR, lastCsNode);
        traceNode.add("code", toTraceErrorNo(code));
        // The status goes under "rrt" as a JSON object, e.g. status 2 is stored as its QRStatus
        // field with value 2.
        JSONObject rrt = new JSONObject();
        rrt.put("QRStatus", status);
        traceNode.add("rrt", rrt.toJSONString());
        send("bind", traceNode);
    }
}
