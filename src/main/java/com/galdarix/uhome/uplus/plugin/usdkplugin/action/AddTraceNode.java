/*
 * Builds one trace node from the arguments, chosen by the "type" argument, and hands it to
 * UpUsdkPluginManager, then replies success. "CS" creates a CS node from businessName and
 * protocol. "DI" creates a DITraceNode from businessId, businessName, deviceId, code and version.
 * "CR" creates a CR node from the "node" value and protocol. Any other type adds nothing, but the
 * reply is still success.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;

import org.json.JSONObject;

/**
 * 添加trace信息
 */
public class AddTraceNode extends UpPluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.AddTraceNode";
    public static final String ACTION = "addTraceNode";

    /**
     * The platform argument is ignored; this action keeps no platform.
     */
    public AddTraceNode(PluginPlatform platform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    /**
     * 添加trace节点
     */
    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        String type = JsonHelper.optString(args, "type");
        String businessName = JsonHelper.optString(args, "businessName");
        String businessId = JsonHelper.optString(args, "businessId");
        String protocol = JsonHelper.optString(args, "protocol");
        String deviceId = JsonHelper.optString(args, "deviceId");
        String code = JsonHelper.optString(args, "code");
        String version = JsonHelper.optString(args, "version");
        String nodeValue = JsonHelper.optString(args, "node");
        //存储traceNode
        TraceNode traceNode = null;
        //存储di TraceNode
        DITraceNode dItraceNode = null;
        // Matching ignores case, so "cs" and "Cs" also select the CS branch. A null type matches
        // no branch.
        if ("CS".equalsIgnoreCase(type)) {
            traceNode = TraceNode.createCSNode(businessName, protocol);
        } else if ("DI".equalsIgnoreCase(type)) {
            dItraceNode = new DITraceNode(businessId, businessName, deviceId, code, version);
        } else if ("CR".equalsIgnoreCase(type)) {
            // The third argument of createCRNode is passed as null here.
            traceNode = TraceNode.createCRNode(nodeValue, protocol, null);
        }
        // At most one of the two nodes is non-null, so only one add call runs per request.
        if (null != traceNode) {
            UpUsdkPluginManager.getInstance().addTraceNode(traceNode);
        }
        if (null != dItraceNode) {
            UpUsdkPluginManager.getInstance().addDITraceNode(dItraceNode);
        }
        // The reply is success with an empty-string payload even when no node was created.
        JSONObject result = ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), "");
        onResult(result);
    }
}
