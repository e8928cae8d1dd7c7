/*
 * Records the start (SR) and end (SS) of cancelling a QR-code authorised bind, both sent under
 * "bind". The SS node links to the SR saved in lastSRNode, so the SR must be recorded first.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceNodeType;

/**
 * 取消二维码绑定Trace帮助类
 */
public class TraceCancelQrAuthBindHelper extends BaseTraceHelper {
    public TraceCancelQrAuthBindHelper(TraceNode containerNode) {
        super(containerNode);
    }

    public void cancelBindDeviceByQRAuthSR(String qrCodeUrl, int timeout) {
        TraceNode traceNode = this.getBaseNode("cancelBindDeviceByQRAuth", null, TraceNodeType.SR, this.appCsNode);
        JSONObject devicesObja = new JSONObject();
        devicesObja.put("QRCodeUrl", qrCodeUrl);
        devicesObja.put("timeout", timeout);
        // The QR URL and the timeout are sent together as one "ipm" JSON string.
        traceNode.add("ipm", devicesObja.toJSONString());

        this.send("bind", traceNode); //记录节点

        lastSRNode = traceNode;  //sr节点参数不是null 记录当前节点
    }

    public void cancelBindDeviceByQRAuthSS(int errno) {
        TraceNode traceNode = this.getBaseNode("cancelBindDeviceByQRAuth", null, TraceNodeType.SS, lastSRNode);
        traceNode.add("code", toTraceErrorNo(errno));
        this.send("bind", traceNode);
    }

}
