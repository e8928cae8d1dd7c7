/*
 * Builds one device trace record. Five fixed fields are set at construction, and any number of
 * extra key/value fields can be added later with add. The record is read back through getters and
 * toString.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设备埋点节点：业务类型、命令、mac、结果码与应用版本，外加任意字段。
 */
public class UpDeviceDITraceNode {

    private final String bussType;
    private final String cmd;
    private final String mac;
    private final String code;
    private final String appVersion;
    /**
     * Holds the extra fields in insertion order. Adding an existing key replaces its value but
     * keeps the key's original position.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    public UpDeviceDITraceNode(String bussType, String cmd, String mac, String code, String appVersion) {
        this.bussType = bussType;
        this.cmd = cmd;
        this.mac = mac;
        this.code = code;
        this.appVersion = appVersion;
    }

    public void add(String key, String value) {
        fields.put(key, value);
    }

    public String getBussType() {
        return bussType;
    }

    public String getCmd() {
        return cmd;
    }

    public String getMac() {
        return mac;
    }

    public String getCode() {
        return code;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Map<String, String> getFields() {
        // Returns a fresh copy that keeps insertion order, so changing the returned map never
        // alters this node's fields.
        return new LinkedHashMap<>(fields);
    }

    @Override
    public String toString() {
        // Prints all five fixed fields and then the extra map. A null field prints as the text
        // null.
        return "UpDeviceDITraceNode{bussType='" + bussType + "', cmd='" + cmd + "', mac='" + mac
                + "', code='" + code + "', appVersion='" + appVersion + "', fields=" + fields + "}";
    }
}
