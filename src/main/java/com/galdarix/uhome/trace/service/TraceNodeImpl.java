/*
 * Turns one TraceNode into the flat string map that is sent as a trace event. TraceImpl creates it
 * with the node, root business id and system, then calls update, then getTraceMap. update asks
 * TraceService to set the span id and computes the span. getTraceMap combines these with runtime
 * values from SDKRuntime and with the node's own fields and extend info.
 */
package com.galdarix.uhome.trace.service;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.HashMap;
import java.util.Set;

/**
 * 转换trace node
 */
public class TraceNodeImpl {
    /**
     * Set by TraceService.genSpanId during update. It stays null when no rule applies, and
     * getTraceMap then sends it as an empty string.
     */
    private String mSpanId;
    private TraceNodeSystem mSystem;
    private TraceNode mTraceNode;
    private String mBusinessId;
    /**
     * Milliseconds between this node and its matching start node. It stays 0 unless update sets
     * it, and only positive values are sent.
     */
    private long mSpan;

    TraceNodeImpl(TraceNode node, String rootBusinessId, TraceNodeSystem sys) {
        setTraceNode(node);
        setBusinessId(rootBusinessId);
        setSystem(sys);
    }

    private String getBusinessId() {
        return mBusinessId;
    }

    private void setBusinessId(String businessId) {
        this.mBusinessId = businessId;
    }

    String getSpanId() {
        return mSpanId;
    }

    void setSpanId(String spanId) {
        this.mSpanId = spanId;
    }

    public TraceNodeSystem getSystem() {
        return mSystem;
    }

    protected void setSystem(TraceNodeSystem sys) {
        this.mSystem = sys;
    }

    private String getAppId() {
        return SDKRuntime.getInstance().getAppId();
    }

    private long getSpan() {
        return mSpan;
    }

    private void setSpan(long span) {
        this.mSpan = span;
    }

    TraceNode getTraceNode() {
        return mTraceNode;
    }

    private void setTraceNode(TraceNode traceNode) {
        this.mTraceNode = traceNode;
    }

    /**
     * Must run before getTraceMap, since it fills the span id and span. Always returns
     * RET_USDK_OK.
     */
    public ErrorConst update(TraceNodeSystem system, TraceNode lastAppCSNode,
            TraceNode lastSDKCSNode, TraceNode lastSDKSRNode) {
        TraceService.getInstance().genSpanId(this, system, lastAppCSNode, lastSDKCSNode, lastSDKSRNode);

        // 根据上一个cs、sr的时间戳计算span
        if (getTraceNode() != null) {
            // Example: an app CR at ts 1500 with the last app CS at 1200 gets span 300, and an SS
            // is measured from the last SDK SR. Other types, or a missing start node, keep span 0.
            long curStepTS = getTraceNode().getTimestamp();
            switch (getTraceNode().getType()) {
                case CR:
                    if (TraceNodeSystem.APP == system && lastAppCSNode != null) {
                        setSpan(curStepTS - lastAppCSNode.getTimestamp());
                    } else if (TraceNodeSystem.USDK == system && lastSDKCSNode != null) {
                        setSpan(curStepTS - lastSDKCSNode.getTimestamp());
                    } else if (TraceNodeSystem.ESSDK == system && lastSDKCSNode != null) {
                        setSpan(curStepTS - lastSDKCSNode.getTimestamp());
                    }
                    break;
                case SS:
                    if (TraceNodeSystem.USDK == system && lastSDKSRNode != null) {
                        setSpan(curStepTS - lastSDKSRNode.getTimestamp());
                    } else if (TraceNodeSystem.ESSDK == system && lastSDKSRNode != null) {
                        setSpan(curStepTS - lastSDKSRNode.getTimestamp());
                    }
                    break;
                default:
                    break;
            }
        }
        return ErrorConst.RET_USDK_OK;
    }

    /**
     * putItem2map stores null fields as empty strings. Token and span are left out entirely when
     * the token is empty or the span is not positive.
     */
    HashMap<String, String> getTraceMap() {
        HashMap<String, String> map = new HashMap<>();

        String spanId = getSpanId();
        putItem2map(map, spanId, "uSpanId");

        String businessId = getBusinessId();
        putItem2map(map, businessId, "bId");

        String appId = getAppId();
        putItem2map(map, appId, "aId");

        String token = SDKRuntime.getInstance().getToken();
        if(!TextUtils.isEmpty(token)) {
            putItem2map(map, token, "tk");
        }

        long span = getSpan();
        if (span > 0) {
            putItem2map(map, String.valueOf(span), "span");
        }

        TraceNodeSystem sys = getSystem();
        if (sys == null) {
            uSDKLogger.d("getTraceMap Error, sys is null");
        } else {
            putItem2map(map, sys.name(), "sys");
        }

        TraceNode node = getTraceNode();
        if (node == null) {
            uSDKLogger.d("getTraceMap Error, traceNode is null");
        } else {
            putItem2map(map, node.getTraceId(), "uTraceId");
            putItem2map(map, node.getType().name(), "step");
            putItem2map(map, String.valueOf(node.getTimestamp()), "ts");
            putItem2map(map, node.getBusinessName(), "bName");
            putItem2map(map, node.getProtocol(), "prot");

            // json字符串转成map
            HashMap<String, String> extendMap = node.getExtendInfo();
            // Each key of the args JSON becomes its own entry in the extend info map, and args
            // itself is removed, so each value is sent in its string form.
            final String strJson = extendMap.get("args");
            if(!TextUtils.isEmpty(strJson)) {
                JSONObject json = JSON.parseObject(strJson);
                Set<?> keys = json.keySet();
                for(Object k : keys) {
                    extendMap.put(k.toString(), json.getString(k.toString()));
                }
                extendMap.remove("args");
            }
            // 标记用户uuid
            extendMap.put("uuid", SDKRuntime.getInstance().getUUID());
            // 标记版本号
            extendMap.put("pver", SDKRuntime.getInstance().getAppVersion());

            // putAll runs last, so extend info entries, including uuid and pver, replace any
            // same-named field set above.
            map.putAll(extendMap);
        }

        return map;
    }

    /**
     * The key argument holds the value. A null value is stored as an empty string under keyName
     * and logged as an error, so every field is present in the sent map.
     */
    private void putItem2map(HashMap<String, String> map, String key, String keyName) {
        if (key == null) {
            uSDKLogger.e("putItem2map Error, %s is null", keyName);
            map.put(keyName, "");
        } else {
            map.put(keyName, key);
        }
    }
}
