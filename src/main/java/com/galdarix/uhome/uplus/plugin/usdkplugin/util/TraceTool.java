/*
 * Builds usdk-protocol trace nodes for the bind, authorize and QR OAuth login flows. Each request
 * method creates a CS node with a business name and a mode key, adds it to the plugin manager's
 * trace at once and returns it. The caller keeps that node and later passes it to the matching
 * response method, which builds a CR node related to it and adds that node too.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.util;

import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;

import java.util.Map;

/**
 * The bind actions' trace nodes: a request (CS) node when a bind or authorization starts, given to
 * the SDK with the bind info, and a response (CR) node with the outcome, related to it. Both go to
 * the plugin's current trace.
 */
public class TraceTool {
    /**
     * Protocol name shared by every CS and CR node built here.
     */
    private static final String PROTOCOL = "usdk";

    /**
     * The node goes to addTraceNode before it is returned, so keys that public methods add
     * afterwards (args, security) are put on a node that has already been handed over.
     */
    private static TraceNode request(String businessName, String key, String value) {
        TraceNode node = TraceNode.createCSNode(businessName, PROTOCOL);
        node.add(key, value);
        UpUsdkPluginManager.getInstance().addTraceNode(node);
        return node;
    }

    private static void response(TraceNode csNode, Map<String, String> info) {
        // A null CS node still produces a CR node, with null passed as both the business name and
        // the related node.
        TraceNode node = TraceNode.createCRNode(csNode == null ? null : csNode.getBusinessName(), PROTOCOL, csNode);
        // A null map gives a CR node with no outcome keys.
        if (info != null) {
            for (Map.Entry<String, String> entry : info.entrySet()) {
                node.add(entry.getKey(), entry.getValue());
            }
        }
        UpUsdkPluginManager.getInstance().addTraceNode(node);
    }

    private static void response(TraceNode csNode, String... keyValues) {
        TraceNode node = TraceNode.createCRNode(csNode == null ? null : csNode.getBusinessName(), PROTOCOL, csNode);
        // Reads the arguments as key, value pairs. With an odd count the last key has no value and
        // is dropped; for example ("code", "0", "dId") adds only code=0.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            node.add(keyValues[i], keyValues[i + 1]);
        }
        UpUsdkPluginManager.getInstance().addTraceNode(node);
    }

    /**
     * The BLE advertising bind records only its mode. Its response takes a free map of outcome
     * keys.
     */
    public static TraceNode requestConfigByBLEAdvTrace(String mode) {
        return request("bindDevice", "mode", mode);
    }

    public static void responseConfigByBLEAdvTrace(TraceNode node, Map<String, String> info) {
        response(node, info);
    }

    /**
     * Same bindDevice node as BLE, plus the raw args text.
     */
    public static TraceNode requestConfigByQRCodeTrace(String mode, String args) {
        TraceNode node = request("bindDevice", "mode", mode);
        node.add("args", args);
        return node;
    }

    public static void responseConfigByQRCodeTrace(TraceNode node, Map<String, String> info) {
        response(node, info);
    }

    /**
     * Adds security and args after the mode, in that order.
     */
    public static TraceNode requestConfigBySmartLinkTrace(String security, String mode, String args) {
        TraceNode node = request("bindDevice", "mode", mode);
        node.add("security", security);
        node.add("args", args);
        return node;
    }

    /**
     * The mode is always the fixed text DevScan, whatever the caller's flow is.
     */
    public static TraceNode requestConfigByDevScanTrace(String args) {
        TraceNode node = request("bindDevice", "mode", "DevScan");
        node.add("args", args);
        return node;
    }

    /**
     * Always writes code first, then dId.
     */
    public static void responseConfigByDevScanTrace(TraceNode node, String deviceId, String code) {
        response(node, "code", code, "dId", deviceId);
    }

    /**
     * Same node shape as the BLE request: bindDevice with only a mode key.
     */
    public static TraceNode requestConfigByNewDirectLinkCodeTrace(String mode) {
        return request("bindDevice", "mode", mode);
    }

    public static TraceNode requestConfigByNewDirectLinkKeyTrace(String mode) {
        return request("bindDevice", "mode", mode);
    }

    /**
     * Uses the business name authorize, so its response carries that name too.
     */
    public static TraceNode requestAuthorizeTrace(String mode) {
        return request("authorize", "mode", mode);
    }

    /**
     * Writes code, authResult and dId, in that order.
     */
    public static void responseAuthorizeTrace(TraceNode node, String code, String authResult, String deviceId) {
        response(node, "code", code, "authResult", authResult, "dId", deviceId);
    }

    /**
     * Uses the business name qrOauthLogin.
     */
    public static TraceNode requestQROauthLoginTrace(String mode) {
        return request("qrOauthLogin", "mode", mode);
    }

    /**
     * The parameter order differs from the node order: subBizCode comes first among the
     * parameters, but code is written first.
     */
    public static void responseQROauthLoginTrace(TraceNode node, String subBizCode, String code, String productCode) {
        response(node, "code", code, "subBizCode", subBizCode, "productCode", productCode);
    }
}
