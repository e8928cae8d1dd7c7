package com.galdarix.uhome.trace.api;

import com.galdarix.uhome.trace.service.TraceNodeType;

import java.util.HashMap;

/**
 * One step of a traced call (CS, CR, SR or SS) with its extra values. It is linked to the node it
 * relates to, from which the trace derives its span id: a CR to its CS, an SS to its SR, a CS to
 * the SR it is made in, an SR to the CS that called it or to the SR before it.
 */
public class TraceNode {

    private final String businessName;
    private final String protocol;
    private final TraceNodeType type;
    private final long timestamp;
    private final HashMap<String, String> extendInfo = new HashMap<>();

    private String traceId;
    private String spanId;
    private String customTraceId;
    private TraceNode relatedCSNode;
    private TraceNode relatedSRNode;
    private TraceNode innerSRNode;

    private TraceNode(String businessName, String protocol, TraceNodeType type) {
        this.businessName = businessName;
        this.protocol = protocol;
        this.type = type;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * A node of type in the step businessName over protocol, linked to relatedNode (may be null).
     */
    public static TraceNode createNode(String businessName, String protocol, TraceNodeType type,
                                       TraceNode relatedNode) {
        TraceNode node = new TraceNode(businessName, protocol, type);
        if (relatedNode != null) {
            if (relatedNode.type == TraceNodeType.CS) {
                node.relatedCSNode = relatedNode;
            } else if (relatedNode.type == TraceNodeType.SR) {
                if (type == TraceNodeType.SR) {
                    node.innerSRNode = relatedNode;
                } else {
                    node.relatedSRNode = relatedNode;
                }
            }
        }
        return node;
    }

    public static TraceNode createCSNode(String businessName, String protocol) {
        return createNode(businessName, protocol, TraceNodeType.CS, null);
    }

    public static TraceNode createCRNode(String businessName, String protocol, TraceNode csNode) {
        return createNode(businessName, protocol, TraceNodeType.CR, csNode);
    }

    /**
     * Adds an extra value; a null key or value is left out.
     */
    public void add(String key, String value) {
        if (key != null && value != null) {
            extendInfo.put(key, value);
        }
    }

    public HashMap<String, String> getExtendInfo() {
        return extendInfo;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getProtocol() {
        return protocol;
    }

    public TraceNodeType getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getSpanId() {
        return spanId;
    }

    public void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    public String getCustomTraceId() {
        return customTraceId;
    }

    public void setCustomTraceId(String customTraceId) {
        this.customTraceId = customTraceId;
    }

    public TraceNode getRelatedCSNode() {
        return relatedCSNode;
    }

    public void setRelatedCSNode(TraceNode relatedCSNode) {
        this.relatedCSNode = relatedCSNode;
    }

    public TraceNode getRelatedSRNode() {
        return relatedSRNode;
    }

    public TraceNode getInnerSRNode() {
        return innerSRNode;
    }

    @Override
    public String toString() {
        return "TraceNode{bName='" + businessName + "', prot='" + protocol + "', type=" + type
                + ", ts=" + timestamp + ", traceId='" + traceId + "', spanId='" + spanId
                + "', extend=" + extendInfo + '}';
    }
}
