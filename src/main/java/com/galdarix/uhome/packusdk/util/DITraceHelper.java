/*
 * Builds DI trace nodes for device connection and status events, tags each with fixed system
 * fields, the MAC and a user flag, and adds it to a DI trace when the SDK returns one.
 * Status-report nodes also carry the device status as a numeric code, and every node is logged
 * whether or not it was traced.
 */
package com.galdarix.uhome.packusdk.util;

import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

public class DITraceHelper {
    public static final String SUCCESS_CODE = "00000";

    //># 通用连接埋点
    public static void connectNeedPropertiesTrace(String cmd, String mac, String uCode) {
        // A "fun" node built from the command, MAC and uCode, with an empty final argument.
        DITraceNode traceNode = new DITraceNode("fun", cmd, mac, uCode, "");
        traceNode.add("sys", "APP");
        traceNode.add("subSys", "updevice");
        traceNode.add("mac", mac);
        traceNode.add("user", "1");
        // the SDK gives no DI trace while its trace feature is off
        Trace trace = Trace.createDITrace();
        if (trace != null) trace.addDITraceNode(traceNode);
        // Logged even when no trace was available, so the node is still visible in the log.
        PackUsdkLogger.logger().info("connectNeedProperties traceNode :" + traceNode.toString());
    }

    //># 通用常规，断连，接口调用状态上报埋点
    public static void deviceOnlineStatusTrace(String cmd, String mac, String uCode, uSDKDeviceStatusConst errorCode) {
        // A "common" node, differing from connection nodes in type and the added status field.
        DITraceNode traceNode = new DITraceNode("common", cmd, mac, uCode, "");
        traceNode.add("sys", "APP");
        traceNode.add("subSys", "updevice");
        int convertErrorCode = convertDeviceStatus(errorCode);
        // Stored as a decimal string; for example STATUS_CONNECTED maps to 2 and is recorded as
        // "2".
        traceNode.add("devst", String.valueOf(convertErrorCode));
        traceNode.add("mac", mac);
        traceNode.add("user", "1");
        // the SDK gives no DI trace while its trace feature is off
        Trace trace = Trace.createDITrace();
        if (trace != null) trace.addDITraceNode(traceNode);
        PackUsdkLogger.logger().info("deviceOnlineStatusTrace traceNode :" + traceNode.toString());
    }

    // 0: 未知, 1: 连接中, 2: 已连接, 3: 离线, 4: 就绪
    private static int convertDeviceStatus(uSDKDeviceStatusConst status) {
        // Zero is the fallback for a null status and for any status not matched below.
        int errorCode = 0;
        if(status == null){
            PackUsdkLogger.logger().error("convertDeviceStatus is null!");
            return errorCode;
        }
        switch (status) {
            case STATUS_OFFLINE:
                errorCode = 3;
                break;
            case STATUS_CONNECTED:
                errorCode = 2;
                break;
            case STATUS_CONNECTING:
                errorCode = 1;
                break;
            case STATUS_READY:
                errorCode = 4;
                break;
            default:
                break;
        }
        return errorCode;
    }
}
