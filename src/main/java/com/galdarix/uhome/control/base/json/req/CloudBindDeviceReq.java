/*
 * Holds the values for binding a device in the cloud: a long bind code and its int source, a
 * device name, a mesh device key, a timeout, a token, a trace id and an uplus id, added to
 * whatever BasicDeviceReq carries. Each field has a plain getter and setter, and the class adds no
 * check of its own.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Sent as "cloud_bind_device_req". It keeps the non-empty devId check from BasicDeviceReq.
 */
public class CloudBindDeviceReq extends BasicDeviceReq {
    /**
     * bindCode is a long, not an int, so codes above 2147483647 fit; it is 0 until set.
     */
    @JSONField(name = "bindCode")
    private long bindCode;
    @JSONField(name = "bindCodeFrom")
    private int bindCodeFrom;
    @JSONField(name = "deviceName")
    private String deviceName;
    @JSONField(name = "meshDevKey")
    private String meshDevKey;
    /**
     * No range check here. The value defaults to 0 until it is set.
     */
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "token")
    private String token;
    @JSONField(name = "traceId")
    private String traceId;
    @JSONField(name = "uplusId")
    private String uplusId;

    public long getBindCode() {
        return this.bindCode;
    }

    public int getBindCodeFrom() {
        return this.bindCodeFrom;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getMeshDevKey() {
        return this.meshDevKey;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getToken() {
        return this.token;
    }

    public String getTraceId() {
        return this.traceId;
    }

    public String getUplusId() {
        return this.uplusId;
    }

    /**
     * Returns a literal protocol string rather than a ProtocolConst constant.
     */
    @Override
    public String protocol() {
        return "cloud_bind_device_req";
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    public void setBindCodeFrom(int bindCodeFrom) {
        this.bindCodeFrom = bindCodeFrom;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMeshDevKey(String meshDevKey) {
        this.meshDevKey = meshDevKey;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Stores null as it is, unlike BeginUpdateRouterSsidPasswordReq.setToken, which turns null
     * into "".
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    @Override
    public String toString() {
        // Prints seven of the eight fields, leaving out meshDevKey, in an order that differs from
        // declaration: traceId, token, timeout, uplusId, bindCode, bindCodeFrom, deviceName.
        return "CloudBindDeviceReq{traceId=" + this.traceId + ", token=" + this.token + ", timeout=" + this.timeout + ", uplusId=" + this.uplusId + ", bindCode=" + this.bindCode + ", bindCodeFrom=" + this.bindCodeFrom + ", deviceName=" + this.deviceName + '}';
    }
}
