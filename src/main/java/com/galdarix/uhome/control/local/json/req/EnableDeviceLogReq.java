/*
 * Request body for the enable_log setting of a device, named device_tt_enable_log_req by protocol.
 * It sends enableLog with traceId, module and timeout alongside the device id from the parent.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class EnableDeviceLogReq extends BasicDeviceReq {
    @JSONField(name = "traceId")
    private String traceId;

    @JSONField(name = "module")
    private String module;
    @JSONField(name = "timeout")
    private int timeout;
    /**
     * An int rather than a boolean, so the caller picks the exact number sent; no code here limits
     * it to 0 or 1.
     */
    @JSONField(name = "enable_log")
    private int enableLog;

    public int getEnableLog() {
        return enableLog;
    }

    public String getModule() {
        return module;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    public String protocol() {
        return "device_tt_enable_log_req";
    }

    public void setEnableLog(int enableLog) {
        this.enableLog = enableLog;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * The quote opened before the device id is closed by the literal that starts the module part,
     * giving output such as deviceId = 'd1', module='m', traceId='t1', ...
     */
    @Override
    public String toString() {
        return "EnableDeviceLogReq{" +
                "deviceId = '" + getDevId() +
                "', module='" + module + '\'' +
                ", traceId='" + traceId + '\'' +
                ", enableLog=" + enableLog +
                ", timeout=" + timeout +
                '}';
    }
}
