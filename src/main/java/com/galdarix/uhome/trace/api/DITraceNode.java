package com.galdarix.uhome.trace.api;

import java.util.HashMap;

/**
 * A diagnostic record: what happened (businessName) in which business (businessId) to which
 * device, with its result code and the SDK version, plus extra values.
 */
public class DITraceNode {

    private final String businessId;
    private final String businessName;
    private final String deviceId;
    private final String code;
    private final String version;
    private final long timestamp;
    private final HashMap<String, String> extendInfo = new HashMap<>();

    public DITraceNode(String businessId, String businessName, String deviceId, String code, String version) {
        this.businessId = businessId;
        this.businessName = businessName;
        this.deviceId = deviceId;
        this.code = code;
        this.version = version;
        this.timestamp = System.currentTimeMillis();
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

    public String getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "DITraceNode{bId='" + businessId + "', bName='" + businessName + "', dId='" + deviceId
                + "', code='" + code + "', ver='" + version + "', extend=" + extendInfo + '}';
    }
}
