/*
 * Request message asking a device for debug information, carrying a module name, a trace id and a
 * timeout next to the device id inherited from BasicDeviceReq. Callers create it empty and fill it
 * through the setters, the JSONField names give the key each field is written under, and
 * protocol() returns the fixed tag for this message.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class GetDeviceDebugInfoReq extends BasicDeviceReq {

    @JSONField(name = "module")
    private String module;


    @JSONField(name = "traceId")
    private String traceId;


    /**
     * Stays 0 until setTimeout is called, because int fields default to zero.
     */
    @JSONField(name = "timeout")
    private int timeout;

    public GetDeviceDebugInfoReq() {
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
        return "device_tt_get_dev_dbg_info_req";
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

    @Override
    public String toString() {
        // devId is the inherited field; unset string fields print as null here.
        return "GetDeviceDebugInfoReq{" +
                "devId='" + devId + '\'' +
                ", module='" + module + '\'' +
                ", traceId='" + traceId + '\'' +
                ", timeout=" + timeout +
                '}';
    }
}
