/*
 * Traces group creation as two nested start/end pairs, each node sent with the "bind" name.
 * createGroupSR opens the app's request under appCsNode and stores it in lastSRNode. createCloudCS
 * hangs the cloud call under that node and stores itself in lastCsNode. createCloudCR and
 * createGroupSS close the pairs from those two fields, so each start must come before its end.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceNodeType;

/**
 * 创建组设备Trace帮助类: the app's request (SR/SS) and the cloud call under it (CS/CR).
 */
public class TraceGroupCreateHelper extends BaseTraceHelper {

    public TraceGroupCreateHelper(TraceNode containerNode) {
        super(containerNode);
    }

    public void createGroupSR(String devId) {
        TraceNode traceNode = getBaseNode("createGroup", devId, TraceNodeType.SR, appCsNode);
        JSONObject ipm = new JSONObject();
        ipm.put("devId", toTraceString(devId));
        traceNode.add("ipm", ipm.toJSONString());
        send("bind", traceNode);
        lastSRNode = traceNode;
    }

    /**
     * The new group's id is both the node's id and its "rrt" value.
     */
    public void createGroupSS(int code, String groupId) {
        TraceNode traceNode = getBaseNode("createGroup", groupId, TraceNodeType.SS, lastSRNode);
        traceNode.add("code", toTraceErrorNo(code));
        traceNode.add("rrt", toTraceString(groupId));
        send("bind", traceNode);
    }

    public void createCloudCS(String devId) {
        TraceNode traceNode = getBaseNode("createGroupCloud", devId, TraceNodeType.CS, lastSRNode);
        JSONObject ipm = new JSONObject();
        ipm.put("devId", toTraceString(devId));
        traceNode.add("ipm", ipm.toJSONString());
        send("bind", traceNode);
        lastCsNode = traceNode;
    }

    /**
     * Links to lastCsNode, so a second createCloudCS before this call would take the first one's
     * place.
     */
    public void createCloudCR(int code, String groupId) {
        TraceNode traceNode = getBaseNode("createGroupCloud", groupId, TraceNodeType.CR, lastCsNode);
        traceNode.add("code", toTraceErrorNo(code));
        traceNode.add("rrt", toTraceString(groupId));
        send("bind", traceNode);
    }
}
