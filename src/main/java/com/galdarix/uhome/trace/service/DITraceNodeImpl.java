package com.galdarix.uhome.trace.service;

import android.text.TextUtils;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.HashMap;

/**
 * Turns a diagnostic node into the flat map that is sent, like {@link TraceNodeImpl} does for
 * call nodes.
 */
class DITraceNodeImpl {

    private final String mTraceId;
    private final DITraceNode mNode;

    DITraceNodeImpl(String traceId, DITraceNode node) {
        this.mTraceId = traceId;
        this.mNode = node;
    }

    /**
     * Null values are sent as ""; the "args" JSON is flattened into the map and extra keys replace
     * the fixed ones of the same name.
     */
    HashMap<String, String> getTraceMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uTraceId", nonNull(mTraceId));
        map.put("bId", nonNull(mNode.getBusinessId()));
        map.put("bName", nonNull(mNode.getBusinessName()));
        map.put("dId", nonNull(mNode.getDeviceId()));
        map.put("code", nonNull(mNode.getCode()));
        map.put("ver", nonNull(mNode.getVersion()));
        map.put("ts", String.valueOf(mNode.getTimestamp()));
        map.put("step", TraceNodeType.DI.name());
        map.put("aId", nonNull(SDKRuntime.getInstance().getAppId()));
        String token = SDKRuntime.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            map.put("tk", token);
        }
        HashMap<String, String> extendMap = new HashMap<>(mNode.getExtendInfo());
        String args = extendMap.remove("args");
        if (!TextUtils.isEmpty(args)) {
            JSONObject json = JSON.parseObject(args);
            for (String k : json.keySet()) {
                extendMap.put(k, json.getString(k));
            }
        }
        map.putAll(extendMap);
        return map;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
