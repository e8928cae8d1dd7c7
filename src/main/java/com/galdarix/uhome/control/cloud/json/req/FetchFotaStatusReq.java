/*
 * Builds a request, sent under the protocol name "device_get_fota_status_req", that asks for a
 * firmware upgrade status using a token, a trace id and a timeout. All three fields are private
 * and are set only through the setters, with their JSON keys given by the JSONField names.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class FetchFotaStatusReq extends BasicDeviceReq {
    @JSONField(name = "token")
    private String token;
    @JSONField(name = "traceId")
    private String traceId;
    /**
     * An int, so it holds 0 until setTimeout is called.
     */
    @JSONField(name = "timeout")
    private int timeout;

    public int getTimeout() {
        return timeout;
    }

    public String getToken() {
        return token;
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    public String protocol() {
        return "device_get_fota_status_req";
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
