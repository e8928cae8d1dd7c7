/*
 * Holds one trace record: a payload byte array, a trace id, a timestamp and a business id, with
 * plain accessors.
 */
package com.galdarix.uhome.analytics.dao;

/**
 * trace 数据实体
 */
public class TraceItem {
    private byte[] payload;
    private long traceId;
    private long timestamp;
    private String businessId;

    public TraceItem() {
    }

    /**
     * Stores the functionId argument as businessId. traceId stays 0 until setTraceId is called,
     * and the data array is kept by reference, not copied.
     */
    public TraceItem(byte[] data, long timestamp, String functionId) {
        this.payload = data;
        this.timestamp = timestamp;
        this.businessId = functionId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTraceId() {
        return traceId;
    }

    public void setTraceId(long traceId) {
        this.traceId = traceId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    @Override
    public String toString() {
        // Prints only timestamp and businessId; payload and traceId are left out of the text.
        return "TraceItem{" +
                "timestamp=" + timestamp +
                ", businessId='" + businessId + '\'' +
                '}';
    }
}
