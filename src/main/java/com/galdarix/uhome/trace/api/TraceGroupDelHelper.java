/*
 * Traces deleting a group as the app's request (SR then SS) with the cloud call nested inside it
 * (CS then CR), every node sent with the "bind" name. The SR is kept in lastSRNode and the CS in
 * lastCsNode. Each closing node links to its stored start, so each start must be sent first.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceNodeType;

/**
 * 删除组设备Trace帮助类: the app's request (SR/SS) and the cloud call under it (CS/CR).
 */
public class TraceGroupDelHelper extends BaseTraceHelper {

    public TraceGroupDelHelper(TraceNode containerNode) {
        super(containerNode);
    }

    public void deleteGroupDeviceSR(String groupId) {
        TraceNode traceNode = getBaseNode("deleteGroup", groupId, TraceNodeType.SR, appCsNode);
        JSONObject ipm = new JSONObject();
        ipm.put("groupId", toTraceString(groupId));
        traceNode.add("ipm", ipm.toJSONString());
        send("bind", traceNode);
        lastSRNode = traceNode;
    }

    /**
     * Only the code is recorded; groupId serves as the node's id and is not added as a value.
     */
    public void deleteGroupDeviceSS(int code, String groupId) {
        TraceNode traceNode = getBaseNode("deleteGroup", groupId, TraceNodeType.SS, lastSRNode);
        traceNode.add("code", toTraceErrorNo(code));
        send("bind", traceNode);
    }

    public void deleteGroupCloudCS(String groupId) {
        TraceNode traceNode = getBaseNode("deleteGroupCloud", groupId, TraceNodeType.CS, lastSRNode);
        JSONObject ipm = new JSONObject();
        ipm.put("groupId", toTraceString(groupId));
        traceNode.add("ipm", ipm.toJSONString());
        send("bind", traceNode);
        lastCsNode = traceNode;
    }

    /**
     * Same as the SS end: the group id is only the node's id, and the code is the single value.
     */
    public void deleteGroupCloudCR(int code, String groupId) {
        TraceNode traceNode = getBaseNode("deleteGroupCloud", groupId, TraceNodeType.CR, lastCsNode);
        traceNode.add("code", toTraceErrorNo(code));
        send("bind", traceNode);
    }
}
