/*
 * Reports the two halves of a QR-status query to the "bind" trace channel. getQRStatusCS records
 * the request, chains it after lastSRNode and remembers it in lastCsNode. getQRStatusCR records
 * the result, chains it after that remembered node and clears it. For the link to hold, CS must
 * come before CR.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceNodeType;

public class BaseQrTraceHelper extends BaseTraceHelper {

    public BaseQrTraceHelper(TraceNode appCsTraceNode) {
        super(appCsTraceNode);
    }

    /**
     * The QR code is sent as QRToken inside the JSON "ipm" field.
     */
    public void getQRStatusCS(final String qrCode) {
        TraceNode authNode = getBaseNode("getQRStatus", null, TraceNodeType.CS, lastSRNode);
        JSONObject bean = new JSONObject();
        bean.put("QRToken", qrCode);
        authNode.add("ipm", bean.toJSONString());
        send("bind", authNode);
        lastCsNode = authNode;
    }

    /**
     * This overload reports only the return code: the four strings become "" and QRAuthProcess
     * becomes 0.
     */
    public void getQRStatusCR(int retCode) {
        getQRStatusCR(retCode, null, null, null, null, 0);
    }

    public void getQRStatusCR(int retCode, String qrCodeType, String qrStatus, String typeId, String productCode, int qrAuthProcess) {
        // If no CS was sent, or a CR already cleared it, lastCsNode is null and becomes the
        // preNode.
        TraceNode node = getBaseNode("getQRStatus", null, TraceNodeType.CR, lastCsNode);
        node.add("code", toTraceErrorNo(retCode));
        JSONObject bean = new JSONObject();
        bean.put("QRCodeType", toTraceString(qrCodeType));
        bean.put("QRStatus", toTraceString(qrStatus));
        bean.put("typeId", toTraceString(typeId));
        bean.put("productCode", toTraceString(productCode));
        bean.put("QRAuthProcess", qrAuthProcess);
        node.add("ipm", bean.toJSONString());
        send("bind", node);
        // Clearing lastCsNode means that a second CR sent without a new CS does not link to the
        // old request.
        lastCsNode = null;
    }
}
