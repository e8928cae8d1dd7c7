package com.galdarix.uhome.trace.api;

import com.galdarix.uhome.trace.service.TraceImpl;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.util.TraceUtils;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * A trace: one id under which call nodes and diagnostic nodes of a business are recorded.
 * The create methods return null while tracing is switched off.
 */
public class Trace {

    private final TraceImpl mImpl;

    private Trace(TraceImpl impl) {
        this.mImpl = impl;
    }

    private static Trace of(TraceImpl impl) {
        return impl == null ? null : new Trace(impl);
    }

    /**
     * A new trace of businessId (e.g. "bind"), which the SDK's own nodes of that business join.
     */
    public static Trace createTrace(String businessId) {
        return of(TraceImpl.createTraceImpl(businessId));
    }

    /**
     * The trace traceId of businessId, e.g. to add nodes to a trace begun elsewhere.
     */
    public static Trace createTrace(String traceId, String businessId) {
        return of(TraceImpl.createTraceImpl(traceId, businessId));
    }

    public static Trace createDITrace() {
        return of(TraceImpl.createDITraceImpl());
    }

    public static Trace createDITrace(String traceId) {
        return of(TraceImpl.createDITraceImpl(traceId));
    }

    public static String newTraceId() {
        return TraceUtils.newTraceId();
    }

    public String getTraceId() {
        return mImpl.getTraceId();
    }

    /**
     * Records a call node of the app; returns the error id (0 when it was handed on).
     */
    public int addTraceNode(TraceNode node) {
        return mImpl.addTraceNode(node, TraceNodeSystem.APP).getErrorId();
    }

    /**
     * Records a diagnostic node under this trace's id.
     */
    public int addDITraceNode(DITraceNode node) {
        return addDITraceNode(null, node);
    }

    /**
     * Records a diagnostic node under traceId, or this trace's id when traceId is empty.
     */
    public int addDITraceNode(String traceId, DITraceNode node) {
        ErrorConst ec = mImpl.addDITraceNode(traceId, node);
        return ec.getErrorId();
    }
}
