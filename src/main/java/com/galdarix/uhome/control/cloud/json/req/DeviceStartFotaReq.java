/*
 * Carries a firmware ID, a trace ID and a timeout for the request whose protocol() tag is
 * device_start_fota_req, extending the inherited device request. The fields are public as well as
 * reachable through getters and setters, and the class keeps the inherited toString.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class DeviceStartFotaReq extends BasicDeviceReq {
    @JSONField(name = "firmwareID")
    public String firmwareID;

    @JSONField(name = "traceId")
    public String traceId;

    @JSONField(name = "timeout")
    public int timeout;

    public String getFirmwareID() {
        return firmwareID;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    public String protocol() {
        return "device_start_fota_req";
    }


    public void setFirmwareID(String firmwareID) {
        this.firmwareID = firmwareID;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
