/*
 * Traces the query for devices that can be grouped with a given device: the app's request (SR/SS)
 * around the cloud query (CS/CR), each node sent with the "bind" name. The starts keep their nodes
 * in lastSRNode and lastCsNode, which the matching ends link to, so each start must come first.
 * Both ends record the returned ids as a JSON array through devices().
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceNodeType;

import java.util.Arrays;

/**
 * 查询可组设备Trace帮助类: the app's request (SR/SS) and the cloud query under it (CS/CR).
 */
public class TraceGroupableDevsHelper extends BaseTraceHelper {

    public TraceGroupableDevsHelper(TraceNode containerNode) {
        super(containerNode);
    }

    public void fetchGroupableDevsSR(String devId) {
        TraceNode traceNode = getBaseNode("fetchGroupableDevices", devId, TraceNodeType.SR, appCsNode);
        JSONObject ipm = new JSONObject();
        ipm.put("devId", toTraceString(devId));
        traceNode.add("ipm", ipm.toJSONString());
        send("bind", traceNode);
        lastSRNode = traceNode;
    }

    public void fetchGroupableDevsSS(int code, String devId, String[] deviceIds) {
        TraceNode traceNode = getBaseNode("fetchGroupableDevices", devId, TraceNodeType.SS, lastSRNode);
        traceNode.add("code", toTraceErrorNo(code));
        // A null deviceIds still records an "rrt" value, an empty array.
        traceNode.add("rrt", devices(deviceIds));
        send("bind", traceNode);
    }

    public void fetchDevicesCS(String devId) {
        TraceNode traceNode = getBaseNode("fetchGroupableDevicesCloud", devId, TraceNodeType.CS, lastSRNode);
        JSONObject ipm = new JSONObject();
        ipm.put("devId", toTraceString(devId));
        traceNode.add("ipm", ipm.toJSONString());
        send("bind", traceNode);
        lastCsNode = traceNode;
    }

    /**
     * code is the cloud's retCode as it came.
     */
    public void fetchDevicesCR(String code, String devId, String[] deviceIds) {
        // Unlike the other ends, the cloud's code is recorded as a string through toTraceString
        // rather than converted with toTraceErrorNo.
        TraceNode traceNode = getBaseNode("fetchGroupableDevicesCloud", devId, TraceNodeType.CR, lastCsNode);
        traceNode.add("code", toTraceString(code));
        traceNode.add("rrt", devices(deviceIds));
        send("bind", traceNode);
    }

    /**
     * Ids keep their order, e.g. {"a", "b"} becomes a JSON array of "a" then "b"; null gives an
     * empty array.
     */
    private static String devices(String[] deviceIds) {
        JSONArray array = new JSONArray();
        if (deviceIds != null) {
            array.addAll(Arrays.asList(deviceIds));
        }
        return array.toJSONString();
    }
}
