/*
 * Traces adding devices to a group. addDevices2GroupSR opens the app's request under appCsNode
 * with the group and device ids and keeps it in lastSRNode, and addDevices2GroupSS closes it from
 * that field. Each member's cloud call is recorded by a TraceMemAddItem from createMemAddItem,
 * whose nodes hang under the same lastSRNode.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceNodeType;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.Arrays;

/**
 * 组设备添加成员Trace帮助类: the app's request (SR/SS); each member's cloud call is traced by
 * the TraceMemAddItem it creates.
 */
public class TraceGroupMemAddHelper extends BaseTraceHelper {

    public TraceGroupMemAddHelper(TraceNode containerNode) {
        super(containerNode);
    }

    public void addDevices2GroupSR(String groupId, String[] deviceIds) {
        TraceNode traceNode = getBaseNode("addDevicesToGroup", groupId, TraceNodeType.SR, appCsNode);
        JSONObject ipm = new JSONObject();
        ipm.put("groupId", toTraceString(groupId));
        JSONArray devices = new JSONArray();
        // A null array records an empty device list instead of failing.
        if (deviceIds != null) {
            devices.addAll(Arrays.asList(deviceIds));
        }
        ipm.put("devices", devices);
        traceNode.add("ipm", ipm.toJSONString());
        send("bind", traceNode);
        lastSRNode = traceNode;
    }

    public void addDevices2GroupSS(uSDKError error, String groupId) {
        TraceNode traceNode = getBaseNode("addDevicesToGroup", groupId, TraceNodeType.SS, lastSRNode);
        // A null error is passed on as code 0.
        traceNode.add("code", toTraceErrorNo(error == null ? 0 : error.getCode()));
        send("bind", traceNode);
    }

    /**
     * A cloud-call tracer whose nodes hang under this request.
     */
    public TraceMemAddItem createMemAddItem() {
        // Each call gives a fresh item, so each member keeps its own CS node.
        return new TraceMemAddItem(this);
    }
}
