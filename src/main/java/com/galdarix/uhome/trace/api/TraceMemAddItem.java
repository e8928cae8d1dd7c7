/*
 * Traces one member's cloud call within a group add. The CS node hangs under the helper's
 * lastSRNode and records the group, the cloudOp flag and the device id. The CR node links to the
 * CS kept in this item. Because each item keeps its own csNode, several members' calls still pair
 * up when interleaved.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceNodeType;

/**
 * The cloud call (CS/CR) that adds one member to a group, under its TraceGroupMemAddHelper's
 * request.
 */
public class TraceMemAddItem {

    private final BaseTraceHelper helper;
    /**
     * Set by addDevicesCloudCS; addDevicesCloudCR must come after it.
     */
    private TraceNode csNode;

    /**
     * Package-private, so outside this package items come from createMemAddItem.
     */
    TraceMemAddItem(BaseTraceHelper helper) {
        this.helper = helper;
    }

    public void addDevicesCloudCS(String groupId, boolean cloudOp, String devId) {
        TraceNode traceNode = helper.getBaseNode("addDeviceToGroupCloud", devId, TraceNodeType.CS, helper.lastSRNode);
        JSONObject ipm = new JSONObject();
        ipm.put("groupId", BaseTraceHelper.toTraceString(groupId));
        ipm.put("cloudOp", cloudOp);
        ipm.put("devId", BaseTraceHelper.toTraceString(devId));
        traceNode.add("ipm", ipm.toJSONString());
        helper.send("bind", traceNode);
        csNode = traceNode;
    }

    public void addDevicesCloudCR(int code, String groupId) {
        TraceNode traceNode = helper.getBaseNode("addDeviceToGroupCloud", groupId, TraceNodeType.CR, csNode);
        traceNode.add("code", BaseTraceHelper.toTraceErrorNo(code));
        helper.send("bind", traceNode);
    }
}
