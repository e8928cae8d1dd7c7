/*
 * Holds the shared plumbing for trace helpers. getBaseNode creates a node linked to a previous
 * node and stamps it with the app id, token and SDK version. send passes a node to the TraceImpl
 * registered for a given type. The static converters turn return codes and nullable strings into
 * trace text.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.uhome.trace.service.TraceImpl;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.service.TraceNodeType;
import com.galdarix.uhome.trace.service.TraceService;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

abstract class BaseTraceHelper {

    TraceNode appCsNode; // 应用到 usdk的请求
    TraceNode lastCsNode; // 接口跟踪点
    TraceNode lastSRNode; // SR节点

    BaseTraceHelper(TraceNode appCsNode) {
        this.appCsNode = appCsNode;
    }

    /**
     * Each node built here carries aId, tk and ver. Subclasses then add their own fields before
     * calling send.
     */
    TraceNode getBaseNode(String fNo, String devId, TraceNodeType flag, TraceNode preNode) {
        TraceNode node = TraceNode.createNode(fNo, devId, flag, preNode);
        node.add("aId", SDKRuntime.getInstance().getAppId());
        node.add("tk", SDKRuntime.getInstance().getToken());
        node.add("ver", VersionManager.getInstance().getSDKVersion());
        return node;
    }

    /**
     * When no TraceImpl is registered for the type, the node is dropped and ERR_INTERNAL is
     * returned.
     */
    ErrorConst send(String type, TraceNode node) {
        TraceImpl taceImpl = TraceService.getInstance().getTraceImpl(type);
        if (taceImpl != null) {
            return taceImpl.addTraceNode(node, TraceNodeSystem.USDK);
        }
        return ErrorConst.ERR_INTERNAL;
    }

    static String toTraceErrorNo(int ret) {
        // Success is written as five zeros, and other codes are written as plain decimals: 0 gives
        // "00000", and -5 gives "-5".
        return ret == 0 ? "00000" : ("" + ret);
    }

    static String toTraceString(String value) {
        // Null becomes an empty string, so the JSON fields always hold a string.
        return value == null ? "" : value;
    }

    static String toTraceString(int value) {
        return "" + value;
    }
}
