/*
 * Traces one member's removal within a group-member removal. rmDevsFromGroupCS hangs a CS node
 * under the helper's lastSRNode with the group address, the useCloud flag and the device address.
 * rmDevsFromGroupCR closes it from the CS stored in this item. The helper's request SR must be
 * sent first.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceNodeType;

/**
 * The call (CS/CR) that removes one member from a group, locally or through the cloud, under its
 * TraceGroupMemDelHelper's request.
 */
public class TraceMemDelItem {

    private final BaseTraceHelper helper;
    /**
     * Kept per item, so removals of different members pair their ends with their own starts.
     */
    private TraceNode csNode;

    TraceMemDelItem(BaseTraceHelper helper) {
        this.helper = helper;
    }

    public void rmDevsFromGroupCS(String groupAddr, boolean useCloud, String devAddr) {
        TraceNode traceNode = helper.getBaseNode("removeDeviceFromGroup", devAddr, TraceNodeType.CS, helper.lastSRNode);
        JSONObject ipm = new JSONObject();
        ipm.put("groupAddr", BaseTraceHelper.toTraceString(groupAddr));
        ipm.put("useCloud", useCloud);
        ipm.put("devAddr", BaseTraceHelper.toTraceString(devAddr));
        traceNode.add("ipm", ipm.toJSONString());
        helper.send("bind", traceNode);
        csNode = traceNode;
    }

    /**
     * Must follow rmDevsFromGroupCS on this same item.
     */
    public void rmDevsFromGroupCR(int code, String groupId) {
        TraceNode traceNode = helper.getBaseNode("removeDeviceFromGroup", groupId, TraceNodeType.CR, csNode);
        traceNode.add("code", BaseTraceHelper.toTraceErrorNo(code));
        helper.send("bind", traceNode);
    }
}
