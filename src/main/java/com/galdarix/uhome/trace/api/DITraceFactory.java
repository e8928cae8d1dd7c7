/*
 * Builds diagnostic trace nodes for SDK start and stop, cloud connection, DNS, device lists,
 * router checks, online state, RSSI and quick-connect control changes, and hands each one to a
 * Trace. Every public method gets its node from node(), which fills the business id, name, device
 * id, code and SDK version and tags the USDK system. The method then adds its own extra values,
 * mostly as one ipm JSON string. Methods without a Trace parameter open a DI trace per call, while
 * the others record into the caller's trace. A null trace, which the create methods give while
 * tracing is off, yields the unstarted-module error id instead.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.VersionManager;

/**
 * Builds the SDK's diagnostic (DI) trace nodes: start/stop, cloud and DNS results, device lists,
 * router checks, RSSI and control-state changes. Each method records one node and returns the
 * error id of recording it (0 when it was handed on).
 */
public class DITraceFactory {

    /**
     * Business ids: usdk for SDK-wide events, bind for router and binding steps, scan for device
     * search and quick-connect.
     */
    private static final String BID_SDK = "usdk";
    private static final String BID_BIND = "bind";
    private static final String BID_SCAN = "scan";
    /**
     * Result code written on nodes that record an event rather than the outcome of a call.
     */
    private static final String CODE_OK = "00000";

    /**
     * Holder class: the JVM creates sInstance only when getSingleInstance first touches this
     * class, and class initialization makes that creation happen once.
     */
    private static class SingletonFactory {
        private static final DITraceFactory sInstance = new DITraceFactory();
    }

    public static DITraceFactory getSingleInstance() {
        return SingletonFactory.sInstance;
    }

    private DITraceFactory() {
    }

    /**
     * A null devId becomes an empty string, so every node carries a device id. The version is read
     * from VersionManager on each call.
     */
    private DITraceNode node(String bId, String bName, String devId, String code) {
        DITraceNode node = new DITraceNode(bId, bName, devId == null ? "" : devId, code,
                VersionManager.getInstance().getSDKVersion());
        node.add("sys", TraceNodeSystem.USDK.name());
        return node;
    }

    /**
     * When trace is null, logs a warning naming the dropped node and returns the unstarted error
     * id. Otherwise returns whatever the trace returns for the add, which is 0 when the node was
     * handed on.
     */
    private int send(Trace trace, DITraceNode node) {
        if (trace == null) {
            uSDKLogger.w("DI node %s dropped, trace is off", node.getBusinessName());
            return ErrorConst.ERR_MODULE_UNSTARTED.getErrorId();
        }
        return trace.addDITraceNode(node);
    }

    /**
     * Opens a DI trace through Trace.createDITrace for this one node. When that returns null, the
     * node is dropped with a warning.
     */
    private int send(DITraceNode node) {
        return send(Trace.createDITrace(), node);
    }

    /**
     * Durations are written as decimal milliseconds, so 1500 becomes "1500". Negative values pass
     * through unchanged.
     */
    private static String duration(long ms) {
        return String.valueOf(ms);
    }

    public int diStartSDK(String code, long duration) {
        DITraceNode n = node(BID_SDK, "startSDK", "", code);
        n.add("rrt", duration(duration));
        return send(n);
    }

    public int diStopSDK(String code) {
        return send(node(BID_SDK, "stopSDK", "", code));
    }

    public int diConnectCloud(String code, long duration) {
        DITraceNode n = node(BID_SDK, "connectCloud", "", code);
        n.add("rrt", duration(duration));
        return send(n);
    }

    /**
     * Only whether a token was present is recorded, never the token.
     */
    public int diTokenFailure(String token) {
        DITraceNode n = node(BID_SDK, "tokenFailure", "", CODE_OK);
        // Null and "" both give "0", and any other string gives "1".
        n.add("hasToken", token == null || token.isEmpty() ? "0" : "1");
        return send(n);
    }

    public int diDomainParse(String code, String dnsType, String host, String ip, long duration, boolean httpDnsEnable) {
        DITraceNode n = node(BID_SDK, "domainParse", "", code);
        n.add("dnsType", dnsType);
        n.add("host", host);
        n.add("ip", ip);
        n.add("rrt", duration(duration));
        // The flag is stored as "1" or "0" text, because node extras hold only strings.
        n.add("httpDns", httpDnsEnable ? "1" : "0");
        return send(n);
    }

    public int diGetDeviceListByHttp(String retCode, long duration) {
        DITraceNode n = node(BID_SDK, "getDeviceListByHttp", "", retCode);
        n.add("rrt", duration(duration));
        return send(n);
    }

    public int diCacheDeviceList(JSONArray devices) {
        DITraceNode n = node(BID_SDK, "cacheDeviceList", "", CODE_OK);
        // DITraceNode.add would drop a null value, so a null list is written as [] to keep the ipm
        // key.
        n.add("ipm", devices == null ? "[]" : devices.toJSONString());
        return send(n);
    }

    public int diCloudDeviceList(JSONArray devices, String protocol) {
        DITraceNode n = node(BID_SDK, "cloudDeviceList", "", CODE_OK);
        n.add("ipm", devices == null ? "[]" : devices.toJSONString());
        n.add("prot", protocol);
        return send(n);
    }

    /**
     * A quick-connect control state changed from oldState to newState in scene ("scan_dev",
     * "list_dev") for reason.
     */
    public int diControlState(Trace trace, String devId, String scene, String newState, String oldState, int reason) {
        DITraceNode n = node(BID_SCAN, "controlState", devId, CODE_OK);
        JSONObject ipm = new JSONObject(true);
        ipm.put("scene", scene);
        ipm.put("newState", newState);
        ipm.put("oldState", oldState);
        ipm.put("reason", reason);
        n.add("ipm", ipm.toJSONString());
        // Sent into the caller's trace so the state change shares that trace's id. A null trace
        // returns the unstarted error.
        return send(trace, n);
    }

    public int diCheckRouter(Trace trace, String devId, String code, String ipm, long duration) {
        DITraceNode n = node(BID_BIND, "checkRouter", devId, code);
        // ipm is stored as given, and a null ipm leaves the key out.
        n.add("ipm", ipm);
        n.add("rrt", duration(duration));
        return send(trace, n);
    }

    public int diAutoGetRouterInfo(Trace trace, String devId, String code, int attempts, String ssid, String bssid,
                                   String info, int timeout, long duration) {
        DITraceNode n = node(BID_BIND, "autoGetRouterInfo", devId, code);
        JSONObject ipm = new JSONObject(true);
        ipm.put("attempts", attempts);
        ipm.put("ssid", ssid);
        ipm.put("bssid", bssid);
        ipm.put("info", info);
        ipm.put("timeout", timeout);
        n.add("ipm", ipm.toJSONString());
        n.add("rrt", duration(duration));
        return send(trace, n);
    }

    public int diAutoUpdateRouterSSID(Trace trace, String ssid, String bssid, String info, String devId, String code,
                                      String targetDeviceId, int attempts, int stateCode, int timeout, long duration) {
        DITraceNode n = node(BID_BIND, "autoUpdateRouterSSID", devId, code);
        JSONObject ipm = new JSONObject(true);
        ipm.put("ssid", ssid);
        ipm.put("bssid", bssid);
        ipm.put("info", info);
        ipm.put("targetDevId", targetDeviceId);
        ipm.put("attempts", attempts);
        ipm.put("stateCode", stateCode);
        ipm.put("timeout", timeout);
        n.add("ipm", ipm.toJSONString());
        n.add("rrt", duration(duration));
        return send(trace, n);
    }

    public int diUpdateRouterSSID(Trace trace, String traceId, String devId, String progress, String result,
                                  String state, String stateCode) {
        DITraceNode n = node(BID_BIND, "updateRouterSSID", devId, CODE_OK);
        JSONObject ipm = new JSONObject(true);
        ipm.put("progress", progress);
        ipm.put("result", result);
        ipm.put("state", state);
        ipm.put("stateCode", stateCode);
        n.add("ipm", ipm.toJSONString());
        // Checked before adding, so a null trace returns the unstarted error, here without the
        // warning that send logs.
        if (trace == null) {
            return ErrorConst.ERR_MODULE_UNSTARTED.getErrorId();
        }
        // Adds under traceId instead of the trace's own id. Per Trace, an empty traceId falls back
        // to the trace's id.
        return trace.addDITraceNode(traceId, n);
    }

    /**
     * An attribute report (attrSn) answered the operation opSn, duration ms after the operation.
     */
    public int diOpAttr(Trace trace, String devId, String opSn, String attrSn, long duration) {
        DITraceNode n = node(BID_SDK, "opAttr", devId, CODE_OK);
        JSONObject ipm = new JSONObject(true);
        ipm.put("opSn", opSn);
        ipm.put("attrSn", attrSn);
        n.add("ipm", ipm.toJSONString());
        n.add("rrt", duration(duration));
        return send(trace, n);
    }

    /**
     * A device reached online state (uSDKDeviceOnlineStateV2 ordinal) state; offlineDays is -1
     * unless the state is offline.
     */
    public int diDeviceOnlineStateV2(String devId, String wifiMac, int state, int cared, boolean bound, int offlineDays) {
        // Uses a DI trace of its own rather than one from the caller.
        DITraceNode n = node(BID_SDK, "deviceOnlineStateV2", devId, CODE_OK);
        JSONObject ipm = new JSONObject(true);
        ipm.put("mac", wifiMac);
        ipm.put("state", state);
        ipm.put("care", cared);
        // bound is kept as a JSON boolean and care and state as numbers, unlike the string values
        // on the node itself.
        ipm.put("bound", bound);
        ipm.put("offlineDays", offlineDays);
        n.add("ipm", ipm.toJSONString());
        return send(n);
    }

    public int diFaultCodeRpt(Trace trace, String devId, int stateCode) {
        // The numeric state code becomes the node's result code, so 3 gives "3".
        DITraceNode n = node(BID_SCAN, "faultCodeRpt", devId, String.valueOf(stateCode));
        return send(trace, n);
    }

    public int diNetInfoRpt(Trace trace, String devId, String tlvJson) {
        DITraceNode n = node(BID_SCAN, "netInfoRpt", devId, CODE_OK);
        n.add("ipm", tlvJson);
        return send(trace, n);
    }

    public int diWifiConnectStateRpt(Trace trace, String devId, int errCode) {
        DITraceNode n = node(BID_SCAN, "wifiConnectStateRpt", devId, String.valueOf(errCode));
        return send(trace, n);
    }

    public int diQcRSSIChangeRecorder(Trace trace, String devId, int resultCode, Object rssiRecords,
                                      String phoneRssiThreshold) {
        DITraceNode n = node(BID_SCAN, "qcRSSIChange", devId, String.valueOf(resultCode));
        JSONObject ipm = new JSONObject(true);
        // rssiRecords can be any object, and the JSON library serializes it.
        ipm.put("rssi", rssiRecords);
        ipm.put("phoneRSSIThreshold", phoneRssiThreshold);
        n.add("ipm", ipm.toJSONString());
        return send(trace, n);
    }

    public int diRSSIChangeRecorder(String devId, Object rssiInfos, int isNeedAuth, String cfgVer) {
        DITraceNode n = node(BID_SCAN, "rssiChange", devId, CODE_OK);
        JSONObject ipm = new JSONObject(true);
        ipm.put("rssi", rssiInfos);
        ipm.put("isNeedAuth", isNeedAuth);
        ipm.put("cfgVer", cfgVer);
        n.add("ipm", ipm.toJSONString());
        return send(n);
    }

    public int diQcDevSearchRemove(String qcTraceId, String devId, int reason) {
        DITraceNode n = node(BID_SCAN, "qcDevSearchRemove", devId, CODE_OK);
        n.add("reason", String.valueOf(reason));
        // A DI trace is created only to reach addDITraceNode. The node is filed under qcTraceId,
        // which ties it to the quick-connect trace the caller names.
        Trace trace = Trace.createDITrace();
        if (trace == null) {
            // No warning is logged here when tracing is off, unlike in send.
            return ErrorConst.ERR_MODULE_UNSTARTED.getErrorId();
        }
        return trace.addDITraceNode(qcTraceId, n);
    }
}
