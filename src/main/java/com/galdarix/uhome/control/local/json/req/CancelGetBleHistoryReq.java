/*
 * Request body that cancels a BLE history fetch. It carries module, traceId and timeout on top of
 * the device fields of BasicDeviceReq, and protocol names it device_cancel_get_ble_history_req.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class CancelGetBleHistoryReq extends BasicDeviceReq {
    @JSONField(name = "module")
    private String module;
    /**
     * Same three fields and keys as GetBleHistoryReq; only the protocol name and the toString
     * label differ.
     */
    @JSONField(name = "traceId")
    private String traceId;
    @JSONField(name = "timeout")
    private int timeout;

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
        return "device_cancel_get_ble_history_req";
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
     * Prints only the three local fields, without the device id held by the parent.
     */
    @Override
    public String toString() {
        return "CancelGetBleHistoryReq{" +
                "module='" + module + '\'' +
                ", traceId='" + traceId + '\'' +
                ", timeout=" + timeout +
                '}';
    }
}
