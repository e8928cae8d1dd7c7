/*
 * Holds the fields of a BLE security authentication request as plain mutable state: two device
 * ids, a module, a timeout, a trace id, a token, a protocol version and a data format. Callers
 * fill it through the setters, and protocol() ties it to
 * ProtocolConst.REQ_DEVICE_BLE_SECURITY_AUTH. No setter checks its input, so unset strings stay
 * null and an unset timeout stays 0.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Authenticates the phone to a BLE device before configuration (timeout in seconds).
 */
public class DeviceBleSecurityAuthReq extends BasicReq {

    /**
     * bleDevId and devId are independent strings; nothing here checks that they name the same
     * device.
     */
    @JSONField(name = "bleDevId")
    private String bleDevId;
    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "module")
    private String module;
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "traceId")
    private String traceId;
    @JSONField(name = "token")
    private String token;
    @JSONField(name = "protVers")
    private String protVers;
    @JSONField(name = "dataFormat")
    private String dataFormat;

    public String getBleDevId() {
        return bleDevId;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProtVers() {
        return protVers;
    }

    public void setProtVers(String protVers) {
        this.protVers = protVers;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    /**
     * Uses the shared ProtocolConst constant, unlike control requests such as CloudBindDeviceReq,
     * which return literals.
     */
    @Override
    public String protocol() {
        return ProtocolConst.REQ_DEVICE_BLE_SECURITY_AUTH;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order; a null string prints as null, e.g.
        // token=null when setToken was never called.
        return "DeviceBleSecurityAuthReq{bleDevId=" + bleDevId + ", devId=" + devId + ", module=" + module + ", timeout=" + timeout + ", traceId=" + traceId + ", token=" + token + ", protVers=" + protVers + ", dataFormat=" + dataFormat + '}';
    }
}
