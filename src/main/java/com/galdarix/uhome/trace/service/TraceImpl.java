/*
 * Builds and sends trace records for one trace id. Factory methods create an instance with a given
 * or fresh id and a root business id. The add methods stamp each node with a sequence number and
 * hand it to TraceService for sending. For regular nodes, getNodeMap resolves the trace id and
 * lets TraceNodeImpl derive the span id and span from the last app CS, SDK CS and SDK SR nodes
 * held here. It then updates those caches, so nodes must be added in the order they occur. DI
 * nodes skip span handling and are wrapped by DITraceNodeImpl instead, and every entry point
 * returns early when tracing is disabled in TraceService.
 */
package com.galdarix.uhome.trace.service;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.util.TraceUtils;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.handler.RequestHandler;

import java.util.HashMap;
import java.util.Map;

public class TraceImpl {

    /**
     * Maps the root business id to the event name used when sending. "common" shares "bind", and
     * addTraceNode sends any id not listed here, including null, as "bind".
     */
    private static Map<String, String> protocolMappings = new HashMap<>(4);
    static {
        protocolMappings.put("bind", "bind");
        protocolMappings.put("common", "bind");
        protocolMappings.put("dns", "dns");
        protocolMappings.put("net", "net");
    }

    // 跟踪ID
    private String mTraceId;
    // 根span的业务事件名
    private String mRootBusinessId;

    // 保存上一个cs和sr
    private TraceNode mLastAppCSNode;
    /**
     * The most recent SDK CS and SR nodes, kept like the app CS node and passed to span id
     * generation; they are replaced only inside the synchronized getNodeMap.
     */
    private TraceNode mLastSDKCSNode;
    private TraceNode mLastSDKSRNode;

    /**
     * Uses a caller-supplied trace id as is; instances built this way are never registered in
     * TraceService.
     */
    private TraceImpl(String tid) {
        setTraceId(tid);
    }

    private TraceImpl() {
        String traceId = TraceUtils.newTraceId();
        uSDKLogger.d("createTraceImpl success with traceId <%s> ", traceId);
        setTraceId(traceId);
    }

    public static TraceImpl createTraceImpl(String businessId) {
        return createTraceImpl(null, businessId);
    }

    /**
     * Returns null when tracing is disabled, so callers must check the result. A null or empty
     * businessId becomes an empty string. Only instances with a freshly generated id are
     * registered in TraceService under businessId, and they replace any earlier one with the same
     * key. For example, createTraceImpl("login") is registered and createTraceImpl("t1", "login")
     * is not.
     */
    public static TraceImpl createTraceImpl(String traceId, String businessId) {
        if (!TraceService.getInstance().isTraceEnable()) {
            uSDKLogger.e("createTraceImpl error: trace not enable");
            return null;
        }
        if (TextUtils.isEmpty(businessId)) {
            uSDKLogger.e("createTraceImpl error, businessId is null or empty!");
            businessId = "";
        }
        TraceImpl impl;
        if (TextUtils.isEmpty(traceId)) {
            impl = new TraceImpl();
            impl.setRootBusinessId(businessId);
            TraceService.getInstance().registerTraceImpl(businessId, impl);
        } else {
            impl = new TraceImpl(traceId);
            impl.setRootBusinessId(businessId);
        }
        return impl;
    }

    public static TraceImpl createDITraceImpl() {
        return createDITraceImpl(null);
    }

    public static TraceImpl createDITraceImpl(String traceId) {
        if (!TraceService.getInstance().isTraceEnable()) {
            uSDKLogger.e("createDITraceImpl error: trace not enable");
            return null;
        }
        TraceImpl impl;
        if (TextUtils.isEmpty(traceId)) {
            impl = new TraceImpl();
        } else {
            impl = new TraceImpl(traceId);
        }
        // DI instances have no root business id. A regular node added through one therefore maps
        // to the "bind" event and is sent with an empty bId.
        impl.setRootBusinessId(null);
        return impl;
    }

    public String getTraceId() {
        return mTraceId;
    }

    private void setTraceId(String traceId) {
        this.mTraceId = traceId;
    }

    private String getRootBusinessId() {
        return mRootBusinessId;
    }

    private void setRootBusinessId(String rootBusinessId) {
        this.mRootBusinessId = rootBusinessId;
    }

    /**
     * Reports problems as an ErrorConst instead of throwing. The instance needs a trace id unless
     * the node carries its own custom one.
     */
    public ErrorConst addTraceNode(TraceNode traceNode, TraceNodeSystem sys) {
        if (!TraceService.getInstance().isTraceEnable()) {
            uSDKLogger.e("addTraceNode error: trace not enable");
            return ErrorConst.ERR_MODULE_UNSTARTED;
        }
        if (traceNode == null) {
            uSDKLogger.e("addTraceNode error: node is null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }
        if (TextUtils.isEmpty(getTraceId()) && TextUtils.isEmpty(traceNode.getCustomTraceId())) {
            uSDKLogger.e("addTraceNode error: traceId is empty!");
            return ErrorConst.ERR_USDK_TRACE_IS_NOT_STARTED;
        }
        // Example: root id "common" is sent under "bind" and "dns" under "dns", while a root id of
        // null or "foo" falls back to "bind".
        String mapedEvent = protocolMappings.get(mRootBusinessId);
        if (TextUtils.isEmpty(mapedEvent)) {
            uSDKLogger.i("reverse %s to %s for support analysis", "bind", "bind");
            mapedEvent = "bind";
        }
        // The sequence number goes into the node's args JSON before the map is built, so it ends
        // up as a top-level entry of the sent map.
        addSeqNum(traceNode);
        uSDKLogger.d("addTraceNode node: %s, sys: %s", traceNode, sys);
        return TraceService.getInstance().addTraceNode(mapedEvent, getNodeMap(traceNode, sys));
    }

    /**
     * Both the regular trace flag checked here and the DI flag checked in TraceService.addDINode
     * must be on. A non-empty traceId argument overrides this instance's own id.
     */
    public ErrorConst addDITraceNode(String traceId, DITraceNode diTraceNode) {
        if (!TraceService.getInstance().isTraceEnable()) {
            uSDKLogger.e("addDITraceNode error: trace not enable");
            return ErrorConst.ERR_MODULE_UNSTARTED;
        }
        if (diTraceNode == null) {
            uSDKLogger.e("addDITraceNode error: node is null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }
        // Runs before the trace id check, so the node's args already carry a seqNum even when
        // ERR_USDK_TRACE_IS_NOT_STARTED is returned.
        addSeqNum(diTraceNode);
        uSDKLogger.d("addDITraceNode node: %s", diTraceNode);
        DITraceNodeImpl nodeImpl;
        if (TextUtils.isEmpty(traceId)) {
            if (TextUtils.isEmpty(getTraceId())) {
                uSDKLogger.e("addDITraceNode error: traceId is empty!");
                return ErrorConst.ERR_USDK_TRACE_IS_NOT_STARTED;
            }
            nodeImpl = new DITraceNodeImpl(getTraceId(), diTraceNode);
        } else {
            uSDKLogger.e("customTraceId = %s", traceId);
            nodeImpl = new DITraceNodeImpl(traceId, diTraceNode);
        }
        return TraceService.getInstance().addDINode(nodeImpl.getTraceMap());
    }

    /**
     * 根据不同系统，生成ImplNode，并添加 businessId, appId, spanId, traceId
     *
     * @param traceNode 原始的traceNode
     * @param sys       系统类型
     * @return mapped trace node
     */
    private synchronized HashMap<String, String> getNodeMap(TraceNode traceNode, TraceNodeSystem sys) {
        // Links an app CS to the previous app CS and fixes the node's trace id before
        // TraceNodeImpl reads them. A custom trace id takes priority over this instance's id.
        if (traceNode != null) {
            if(TraceNodeSystem.APP == sys && TraceNodeType.CS == traceNode.getType()
                    && mLastAppCSNode != null) {
                traceNode.setRelatedCSNode(mLastAppCSNode);
            }
            final String customTraceId = traceNode.getCustomTraceId();
            if(!TextUtils.isEmpty(customTraceId)) {
                traceNode.setTraceId(customTraceId);
            } else {
                traceNode.setTraceId(getTraceId());
            }
        }

        TraceNodeImpl impl = new TraceNodeImpl(traceNode, getRootBusinessId(), sys);
        // Span id and span are derived from the cached nodes as they stood before this node. The
        // caches are updated only afterwards; otherwise a CS would be compared with itself.
        impl.update(sys, mLastAppCSNode, mLastSDKCSNode, mLastSDKSRNode);
        if (traceNode != null) {
            // The generated span id is written back to the node so a later CS, CR or SR can build
            // on it once this node becomes a cached or related node.
            traceNode.setSpanId(impl.getSpanId());
            TraceNodeType type = traceNode.getType();
            if (TraceNodeSystem.APP == sys) {
                if (TraceNodeType.CS == type) {
                    // app,cs,ts,spanId缓存起来
                    mLastAppCSNode = traceNode;
                }
            } else if (TraceNodeSystem.USDK == sys || TraceNodeSystem.ESSDK == sys) {
                if (TraceNodeType.SR == type) {
                    // sdk,sr,ts,spanId缓存起来
                    mLastSDKSRNode = traceNode;
                } else if (TraceNodeType.CS == type) {
                    // sdk,cs,ts,spanId缓存起来
                    mLastSDKCSNode = traceNode;
                }
            }
        }
        return impl.getTraceMap();
    }

    /**
     * Adds the current request sequence number to the JSON string under "args" in the node's
     * extend info, creating an empty object when args is empty. For example, args {"a":1} becomes
     * {"a":1,"seqNum":N}. Nodes without extend info are left untouched.
     */
    private void addSeqNum(TraceNode n) {
        if (n != null && n.getExtendInfo() != null) {
            String jsonArgs = n.getExtendInfo().get("args");
            JSONObject js;
            if (TextUtils.isEmpty(jsonArgs)) {
                js = new JSONObject();
            } else {
                js = JSONObject.parseObject(jsonArgs);
            }
            if (js != null) {
                js.put("seqNum", RequestHandler.getInstance().getSeqNumber());
            }
            n.add("args", js.toJSONString());
        }
    }

    /**
     * Same steps as the TraceNode overload, for DI nodes, with the incoming args logged first.
     */
    private void addSeqNum(DITraceNode n) {
        if (n != null && n.getExtendInfo() != null) {
            String jsonArgs = n.getExtendInfo().get("args");
            uSDKLogger.d("addSeqNum jsonArgs<%s>", jsonArgs);
            JSONObject js;
            if (TextUtils.isEmpty(jsonArgs)) {
                js = new JSONObject();
            } else {
                js = JSONObject.parseObject(jsonArgs);
            }
            if (js != null) {
                js.put("seqNum", RequestHandler.getInstance().getSeqNumber());
            }
            n.add("args", js.toJSONString());
        }
    }
}
