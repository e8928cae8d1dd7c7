/*
 * Traces the app's request for a QR code's authorization type as two nodes, each sent with the
 * "bind" name. The SR node is linked to appCsNode and records the URL and timeout, and the SS node
 * is linked to the stored lastSRNode.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceNodeType;

/**
 * 获取二维码授权类型Trace帮助类: the app's request (SR/SS); the status queries under it are the
 * getQRStatus nodes of BaseQrTraceHelper.
 */
public class TraceGetQrAuthTypeHelper extends BaseQrTraceHelper {

    public TraceGetQrAuthTypeHelper(TraceNode appCsTraceNode) {
        super(appCsTraceNode);
    }

    public void getQRAuthTypeSR(String qrCodeUrl, int timeout) {
        TraceNode traceNode = getBaseNode("getQRAuthType", null, TraceNodeType.SR, appCsNode);
        JSONObject ipm = new JSONObject();
        ipm.put("QRCodeUrl", qrCodeUrl);
        ipm.put("timeout", timeout);
        traceNode.add("ipm", ipm.toJSONString());
        send("bind", traceNode);
        lastSRNode = traceNode;
    }

    /**
     * Must follow getQRAuthTypeSR, because the node it links to is the one that call stored.
     */
    public void getQRAuthTypeSS(int code) {
        TraceNode traceNode = getBaseNode("getQRAuthType", null, TraceNodeType.SS, lastSRNode);
        traceNode.add("code", toTraceErrorNo(code));
        send("bind", traceNode);
    }
}
