/*
 * Request that asks the cloud for a device's binding result, carrying bind code, bind-code source,
 * timestamp offset, module, timeout, token, trace and a numeric protocol. It is identified by the
 * fixed name from protocol(). It inherits devId but overrides the setter so that any value,
 * including null or "", is accepted.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

public class CloudGetDeviceBindResultReq extends BasicDeviceReq {
    @JSONField(name = "bindCode")
    private long bindCode;
    /**
     * An int that travels with bindCode. Neither field is checked against the other.
     */
    @JSONField(name = "bindCodeFrom")
    private int bindCodeFrom;
    /**
     * btsOffset and lastBts are longs, and nothing here relates one to the other.
     */
    @JSONField(name = "btsOffset")
    private long btsOffset;
    @JSONField(name = "lastBts")
    private long lastBts;
    /**
     * Fields with the m prefix are still serialized under the plain JSON names "module",
     * "timeout", "token" and "traceId".
     */
    @JSONField(name = "module")
    private String mModule;
    @JSONField(name = "timeout")
    private int mTimeout;
    @JSONField(name = "token")
    private String mToken;
    @JSONField(name = "traceId")
    private String mTraceId;
    /**
     * Here protocol is an int field, unlike the String protocol fields in other requests. It is
     * separate from the String returned by protocol().
     */
    @JSONField(name = "protocol")
    private int protocol;

    public long getBindCode() {
        return this.bindCode;
    }

    public int getBindCodeFrom() {
        return this.bindCodeFrom;
    }

    public long getBtsOffset() {
        return this.btsOffset;
    }

    public long getLastBts() {
        return this.lastBts;
    }

    public String getModule() {
        return this.mModule;
    }

    public int getProtocol() {
        return this.protocol;
    }

    public int getTimeout() {
        return this.mTimeout;
    }

    public String getToken() {
        return this.mToken;
    }

    public String getTraceId() {
        return this.mTraceId;
    }

    @Override
    public String protocol() {
        return "cloud_get_device_bind_result_req";
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    public void setBindCodeFrom(int bindCodeFrom) {
        this.bindCodeFrom = bindCodeFrom;
    }

    public void setBtsOffset(long btsOffset) {
        this.btsOffset = btsOffset;
    }

    @Override
    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setLastBts(long lastBts) {
        this.lastBts = lastBts;
    }

    public void setModule(String module) {
        this.mModule = module;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public void setTraceId(String traceId) {
        this.mTraceId = traceId;
    }

    @Override
    public String toString() {
        // Leaves out devId, btsOffset and lastBts, and does not include the parent's toString.
        return "CloudGetDeviceBindResultReq{mModule='" + this.mModule + '\'' + ", mTimeout=" + this.mTimeout + ", mToken='" + this.mToken + '\'' + ", bindCode=" + this.bindCode + ", bindCodeFrom=" + this.bindCodeFrom + ", mTraceId='" + this.mTraceId + '\'' + ", protocol=" + this.protocol + '}';
    }
}
