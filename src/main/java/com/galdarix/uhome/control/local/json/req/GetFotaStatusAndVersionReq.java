/*
 * Request message whose tag names a FOTA status and version query, holding a module, a trace id
 * and a timeout next to the inherited device id. Fields are filled through the setters after the
 * empty constructor, and protocol() returns the fixed tag for this message.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class GetFotaStatusAndVersionReq extends BasicDeviceReq {


    @JSONField(name = "module")
    private String module;

    /**
     * The trace id is stored as given, and nothing here generates or checks it.
     */
    @JSONField(name = "traceId")
    private String traceId;


    @JSONField(name = "timeout")
    private int timeout;

    public GetFotaStatusAndVersionReq() {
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
        return "device_get_fota_status_and_version_req";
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
        // Lists the inherited devId first; unset strings appear as null and an unset timeout as 0.
        return "GetFotaStatusAndVersionReq{" +
                "devId='" + devId + '\'' +
                ", module='" + module + '\'' +
                ", traceId='" + traceId + '\'' +
                ", timeout=" + timeout +
                '}';
    }
}
