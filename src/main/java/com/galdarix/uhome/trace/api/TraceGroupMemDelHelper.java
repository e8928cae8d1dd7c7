/*
 * Traces removing devices from a group. rmDevsFromGroupSR opens the app's request under appCsNode
 * with the group id and device list and keeps it in lastSRNode, which rmDevsFromGroupSS links to
 * when closing it. Each device's removal gets a TraceMemDelItem from createMemDelItem, whose nodes
 * hang under that same request, so the SR must be sent first.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceNodeType;

import java.util.Arrays;

/**
 * 组设备删除成员Trace帮助类: the app's request (SR/SS); each member's removal is traced by the
 * TraceMemDelItem it creates.
 */
public class TraceGroupMemDelHelper extends BaseTraceHelper {

    public TraceGroupMemDelHelper(TraceNode containerNode) {
        super(containerNode);
    }

    public void rmDevsFromGroupSR(String groupId, String[] deviceIds) {
        TraceNode traceNode = getBaseNode("removeDevicesFromGroup", groupId, TraceNodeType.SR, appCsNode);
        JSONObject ipm = new JSONObject();
        ipm.put("groupId", toTraceString(groupId));
        JSONArray devices = new JSONArray();
        // A null array gives an empty "devices" list.
        if (deviceIds != null) {
            devices.addAll(Arrays.asList(deviceIds));
        }
        ipm.put("devices", devices);
        traceNode.add("ipm", ipm.toJSONString());
        send("bind", traceNode);
        lastSRNode = traceNode;
    }

    public void rmDevsFromGroupSS(int code, String groupId) {
        TraceNode traceNode = getBaseNode("removeDevicesFromGroup", groupId, TraceNodeType.SS, lastSRNode);
        traceNode.add("code", toTraceErrorNo(code));
        send("bind", traceNode);
    }

    /**
     * A removal tracer whose nodes hang under this request.
     */
    public TraceMemDelItem createMemDelItem() {
        // A fresh item per call, so each removal pairs its own CS and CR.
        return new TraceMemDelItem(this);
    }
}
